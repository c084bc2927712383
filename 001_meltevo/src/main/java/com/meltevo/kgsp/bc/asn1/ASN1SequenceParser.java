package com.meltevo.kgsp.bc.asn1;

import java.io.IOException;

/**
 * Interface for parsing ASN.1 Sequences & Sets.
 */
public interface ASN1SequenceParser
    extends DEREncodable
{
    public DEREncodable readObject()
        throws IOException;
}
