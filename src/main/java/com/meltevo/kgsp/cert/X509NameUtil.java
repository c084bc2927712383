/*
 * Converts distinguished names from a Principal or a string into Bouncy Castle X509Name objects
 * and reads attribute values out of them by OID.
 */
package com.meltevo.kgsp.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x509.X509NameTokenizer;

import java.security.Principal;
import java.util.Vector;

public class X509NameUtil {

    public static X509Name toX509Name(Principal dirName) {
        // getName() lists the RDNs in the reverse of their encoded order
        return new X509Name(true, dirName.getName());
    }

    public static X509Name toX509Name(String dirName) {
        X509NameTokenizer nTok = new X509NameTokenizer(dirName);
        boolean isCnFirst = true;
        if (nTok.hasMoreTokens()) {
            String token = nTok.nextToken();
            int index = token.indexOf('=');
            // The first attribute must contain '='; a string whose first part lacks one is
            // rejected.
            if (index == -1) {
                throw new IllegalArgumentException("badly formated directory string");
            }
            String name = token.substring(0, index);
            // A string that starts with CN is parsed as reversed order, and any other first
            // attribute as forward order: "CN=root, OU=test" gives true, "OU=test, CN=root" gives
            // false.
            isCnFirst = name.equalsIgnoreCase("CN");
            return new X509Name(isCnFirst, dirName);
        }
        throw new IllegalArgumentException("badly formated directory string");
    }

    public static String[] getCn(X509Name dn) {
        return getRdn(dn, X509Name.CN);
    }

    public static String[] getOu(X509Name dn) {
        return getRdn(dn, X509Name.OU);
    }

    public static String[] getO(X509Name dn) {
        return getRdn(dn, X509Name.O);
    }

    /**
     * Returns every value stored for the OID, in the order the X509Name holds them, or an empty
     * array when the attribute is absent.
     */
    public static String[] getRdn(X509Name dn, ASN1ObjectIdentifier oid) {
        Vector cns = dn.getValues(oid);
        String[] ss = new String[cns.size()];
        return (String[])cns.toArray(ss);
    }

    /**
     * Prints the name built from a sample CN-first string.
     */
    public static void main(String[] args) throws Exception {
        X509Name dn = X509NameUtil.toX509Name("CN=root, OU=test");
        System.out.println(dn);
    }

}
