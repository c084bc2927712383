/*
 * Typed object identifier built from a dotted-decimal string passed unchanged to its parent.
 */
package com.meltevo.kgsp.bc.asn1.x509;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class CertPolicyId
    extends DERObjectIdentifier
{

	public CertPolicyId(String identifier)
	{
		super(identifier);
	}

}
