package com.meltevo.kgsp.bc.asn1;

public interface DEREncodable
{
    public DERObject getDERObject();
}
