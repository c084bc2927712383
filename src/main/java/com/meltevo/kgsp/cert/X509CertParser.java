/*
 * Turns certificate files, raw bytes and strings into arrays of X509Certificate. parseCertFile
 * picks a reader by file suffix, or reads the bytes and lets parseCert classify them by their
 * first byte. Every path ends in one of two parsers. parsePemCert walks PEM blocks with Bouncy
 * Castle's PEMParser and converts each through JcaX509CertificateConverter. parseDerCert uses the
 * JCA X.509 CertificateFactory, and base64 input is decoded to DER before reaching it. Parse
 * failures surface as IllegalArgumentException, while file errors surface as IOException.
 */
package com.meltevo.kgsp.cert;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

public class X509CertParser {

    public static X509Certificate[] parseCertFile(String fileName) throws IOException {
        if (fileName.endsWith(".pem") || fileName.endsWith(".PEM")) {
            return parsePemCertFile(fileName);
        }
        // Must stay before the ".cer" test, since a name such as "root.b64.cer" also ends in
        // ".cer" and would otherwise be handed to the DER parser.
        if (fileName.endsWith(".b64.cer")) {
            return parseB64CertFile(fileName);
        }
        if (fileName.endsWith(".cer") || fileName.endsWith(".cert")) {
            return parseDerCertFile(fileName);
        }
        // Names with no known suffix are read into a buffer sized by available() and classified by
        // content instead of by name.
        FileInputStream fin = new FileInputStream(fileName);
        BufferedInputStream bin = new BufferedInputStream(fin);
        int nlen = bin.available();
        byte[] certData = new byte[nlen];
        bin.read(certData);
        fin.close();
        return parseCert(certData);
    }

    public static X509Certificate[] parseB64CertFile(String fileName) throws IOException {
        FileInputStream fin = new FileInputStream(fileName);
        BufferedInputStream bin = new BufferedInputStream(fin);
        int nlen = bin.available();
        byte[] b64data = new byte[nlen];
        bin.read(b64data);
        fin.close();
        // The bytes are turned into a String using the platform default charset before base64
        // decoding.
        return parseB64Cert(new String(b64data));
    }

    public static X509Certificate[] parsePemCertFile(String fileName) throws IOException {
        FileInputStream fin = new FileInputStream(fileName);
        BufferedInputStream bin = new BufferedInputStream(fin);
        int nlen = bin.available();
        byte[] data = new byte[nlen];
        bin.read(data);
        fin.close();
        return parsePemCert(new String(data));
    }

    public static X509Certificate[] parseDerCertFile(String fileName) throws IOException {
        FileInputStream fin = new FileInputStream(fileName);
        BufferedInputStream bin = new BufferedInputStream(fin);
        int nlen = bin.available();
        byte[] data = new byte[nlen];
        bin.read(data);
        fin.close();
        return parseDerCert(data);
    }

    public static X509Certificate[] parseCert(byte[] certData) {
        // 0x30 starts a DER SEQUENCE, 'M' starts the base64 form of one
        byte abyte = certData[0];
        if (48 == abyte) {
            return parseDerCert(certData);
        }
        if (77 == abyte) {
            return parseB64Cert(new String(certData));
        }
        // Anything that is neither DER nor base64 is tried as PEM; the PEM parser's own message is
        // dropped and only the generic error below is thrown.
        try {
            return parsePemCert(new String(certData));
        } catch (Exception exp) {
        }
        throw new IllegalArgumentException("parse cert error.");
    }

    public static X509Certificate[] parsePemCert(String pemCert) {
        PEMParser reader = new PEMParser(new CharArrayReader(pemCert.toCharArray()));
        Object obj = null;
        ArrayList certlist = new ArrayList();
        try {
            // readObject returns null at end of input; the loop also stops at the first object
            // that is not a certificate, such as a key block, so certificates after it are not
            // returned.
            while ((obj = reader.readObject()) != null) {
                if (obj instanceof X509CertificateHolder) {
                    certlist.add(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) obj));
                    continue;
                }
                break;
            }
        } catch (Exception exp) {
            throw new IllegalArgumentException("parse pem cert error - " + exp.getMessage());
        }
        // Input with no certificate before the first other object, or with no objects at all, is
        // rejected instead of yielding an empty array.
        if (certlist.size() == 0) {
            throw new IllegalArgumentException("no cert in pem");
        }
        X509Certificate[] certs = new X509Certificate[certlist.size()];
        certlist.toArray(certs);
        return certs;
    }

    public static X509Certificate[] parseB64Cert(String b64Cert) {
        return parseDerCert(Base64.decode(b64Cert.getBytes()));
    }

    public static X509Certificate[] parseDerCert(byte[] derCert) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // generateCertificates reads every certificate in the stream, so concatenated DER
            // certificates come back as several array entries.
            Collection col = cf.generateCertificates(new ByteArrayInputStream(derCert));
            int clen = col.size();
            X509Certificate[] x509s;
            x509s = new X509Certificate[clen];
            col.toArray(x509s);
            return x509s;
        } catch (Exception exp) {
            throw new IllegalArgumentException("parse der cert  - " + exp);
        }
    }

}
