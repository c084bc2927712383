/*
 * Lets callers pass named settings to a provider, with names such as the two constants below as
 * keys.
 */
package com.meltevo.kgsp.jce.interfaces;

public interface ConfigurableProvider
{
    static final String THREAD_LOCAL_EC_IMPLICITLY_CA = "threadLocalEcImplicitlyCa";
    static final String EC_IMPLICITLY_CA = "ecImplicitlyCa";

    void setParameter(String parameterName, Object parameter);
}
