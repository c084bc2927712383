/*
 * Lets callers choose a point format by passing a style string.
 */
package com.meltevo.kgsp.jce.interfaces;

public interface ECPointEncoder
{
    void setPointFormat(String style);
}
