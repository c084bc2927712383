package com.meltevo.kgsp.bc.asn1;

import java.io.IOException;

/**
 * Interface for parsing ASN.1 Sequences or Sets.
 */
public interface ASN1SetParser
    extends DEREncodable
{
    public DEREncodable readObject()
        throws IOException;
}
