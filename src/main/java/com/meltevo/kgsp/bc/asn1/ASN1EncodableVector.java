package com.meltevo.kgsp.bc.asn1;

import org.bouncycastle.asn1.DEREncodableVector;

/**
 * Mutable class for building ASN.1 constructed objects such as SETs or SEQUENCEs.
 */
public class ASN1EncodableVector
    extends DEREncodableVector
{
}
