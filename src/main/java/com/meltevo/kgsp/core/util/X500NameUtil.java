/*
 * Extracts every common name value from an X.500 name as a string.
 */
package com.meltevo.kgsp.core.util;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * X500Name 工具
 */
public class X500NameUtil {

    /**
     * 获取DN中所有的CN
     *
     * @param dn 证书主题
     * @return CN数组, 按在DN中出现的顺序
     */
    public static String[] getCn(X500Name dn) {
        // The first attribute of each matching RDN is read, so a multi-valued RDN gives one value;
        // a name with no CN gives an empty array.
        RDN[] rdns = dn.getRDNs(BCStyle.CN);
        String[] cns = new String[rdns.length];
        for (int i = 0; i < rdns.length; i++) {
            cns[i] = IETFUtils.valueToString(rdns[i].getFirst().getValue());
        }
        return cns;
    }
}
