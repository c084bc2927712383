/*
 * Checked exception for the PKCS#7 envelope helpers, carrying a message, a wrapped cause, or both.
 */
package com.meltevo.kgsp.util.pkcs7;

 public class PKCS7Exception extends Exception
 {
   public PKCS7Exception()
   {
   }
 
   public PKCS7Exception(String message)
   {
     super(message);
   }
 
   public PKCS7Exception(Throwable cause)
   {
     super(cause);
   }
 
   public PKCS7Exception(String message, Throwable cause)
   {
     super(message, cause);
   }
 }
