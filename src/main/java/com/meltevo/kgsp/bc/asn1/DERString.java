/*
 * Declares one accessor, getString, returning the value as a Java String.
 */
package com.meltevo.kgsp.bc.asn1;

public interface DERString
{
    String getString();
}
