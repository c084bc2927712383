package com.meltevo.kgsp.cert;

import com.meltevo.kgsp.crypto.RSAUtil;
import com.meltevo.kgsp.crypto.SignUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Holds one private key and its signing certificate, loaded from or saved to a PKCS#12 file.
 */
public class PfxStore extends SecretStore
{
    /**
     * Constructor
     */
    public PfxStore()
    {
    }

    /**
     * Constructor
     *
     * @param pfxFileName
     *            pfx file name
     * @param passwd
     *            password in pfx file
     * @throws SecretStoreException
     *             key and cert load from pfx file error
     */
    public PfxStore(String pfxFileName, String passwd)
            throws SecretStoreException
    {
        this.setCertAndKey(pfxFileName, passwd);
    }


    /**
     * Returns the key algorithm name, or an empty string while no key is loaded.
     */
    public String getAlgorithm()
    {
        String algo = "";

        if (this.privKey != null)
        {
            algo = this.privKey.getAlgorithm();
        }

        return algo;
    }

    /**
     * Load key and cert from pfx file
     *
     * @param pfxFileName
     *            file name
     * @param passwd
     *            password
     * @throws SecretStoreException
     *             load key and cert error
     */
    public void setCertAndKey(String pfxFileName, String passwd)
            throws SecretStoreException
    {
        // An empty password is refused before the file is opened, because the same password also
        // unlocks the key entry below.
        if (passwd == null || passwd.length() <= 0)
        {
            throw new SecretStoreException("Password cannot be empty");
        }

        KeyStore ks;
        String alias;
        boolean bRet;

        try
        {
            // Load pfx to key store
            ks = KeyStore.getInstance("PKCS12");

            FileInputStream fin = new FileInputStream(pfxFileName);
            ks.load(fin, passwd.toCharArray());

            // Get private key and cert on first entry
            Enumeration en = ks.aliases();
            // Only the first alias is used and other entries are ignored; an empty store makes
            // nextElement throw, which is reported as a load error.
            alias = (String) en.nextElement();

            // An entry holding only a certificate has no private key, so it is rejected below.
            bRet = ks.isKeyEntry(alias);
        }
        catch (Exception exp)
        {
            throw new SecretStoreException("load pfx file " + pfxFileName
                    + " - " + exp);
        }

        // No key
        if (!bRet)
        {
            throw new SecretStoreException("No key is found in pfx file");
        }

        try
        {
            // Get key and cert
            this.privKey = (PrivateKey) ks.getKey(alias, passwd.toCharArray());
            this.signCert = (X509Certificate) ks.getCertificate(alias);
        }
        catch (Exception exp)
        {
            throw new SecretStoreException(exp);
        }
    }

    /**
     * Checks that signCert belongs to privKey by signing fixed data and verifying it with the
     * certificate's public key; any exception counts as no match.
     */
    protected boolean isMatched()
    {
        boolean bRet = false;

        if (this.signCert == null || this.privKey == null)
        {
            return false;
        }

        // Sign with private key
        byte[] oriData = "123456".getBytes();

        try
        {
            byte[] signdata = SignUtil.sign(oriData, this.privKey);

            // Verify by public key
            bRet = SignUtil.verify(oriData, signdata, this.signCert
                    .getPublicKey());
        }
        catch (Exception exp)
        {
            bRet = false;
        }

        return bRet;
    }

    public byte[] encryptData(byte[] oriData)
            throws SecretStoreException
    {
        // Null input is an argument error, not a SecretStoreException.
        if (oriData == null)
        {
            throw new IllegalArgumentException();
        }

        byte[] secret = null;

        try
        {
            // Priv key encrypt
           secret = RSAUtil.privKeyEncrypt(this.privKey, oriData);
        }
        catch (Exception exp)
        {
            throw new SecretStoreException(exp);
        }

        return secret;
    }

    public byte[] decryptData(byte[] secretData)
            throws SecretStoreException
    {
        if (secretData == null)
        {
            // Null input is an argument error, not a SecretStoreException.
            throw new IllegalArgumentException();
        }

        byte[] plain = null;

        try
        {
            plain = RSAUtil.privKeyDecrypt(this.privKey, secretData);
        }
        catch (Exception exp)
        {
            throw new SecretStoreException(exp);
        }

        return plain;
    }

    public byte[] signData(byte[] oridata)
            throws SecretStoreException
    {
        byte[] signdata = null;

        try
        {
            signdata = SignUtil.sign(oridata, this.privKey);
        }
        catch (Exception exp)
        {
            throw new SecretStoreException(exp);
        }

        return signdata;
    }

    /**
     * Save the cert and priv key to a PFX file
     *
     * @param filename
     *            PFX file name
     * @param passwd
     *            Access secret key
     * @throws SecretStoreException
     */
    public void toPfxFile(String filename, String passwd)
            throws SecretStoreException
    {
        try
        {
            // Certificate chain
            Certificate[] certs = new Certificate[1];
            // The chain holds only the signing certificate; no issuer certificates are written.
            certs[0] = this.signCert;

            // KeyStore
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // Loading null creates an empty in-memory store, which must exist before setKeyEntry.
            ks.load(null, null);
            // A single entry under a fixed alias with the file password as its key password, so
            // setCertAndKey can reload it by taking the first alias.
            ks.setKeyEntry("meltevo", this.privKey, passwd.toCharArray(), certs);

            // Save to file
            FileOutputStream fout = new FileOutputStream(filename);
            ks.store(fout, passwd.toCharArray());
            fout.close();
        }
        catch (Exception exp)
        {
            throw new SecretStoreException("Save cert and key to pfx file - "
                    + exp);
        }
    }
}
