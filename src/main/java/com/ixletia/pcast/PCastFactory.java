/*
 * Static entry point: its native methods create PCast or PCastAdmin objects, optionally from a
 * JSON options string.
 */
package com.ixletia.pcast;

public final class PCastFactory
{
  public static native PCast createPCast();

  public static native PCast createPCast(String initializeOptionsJson);

  public static native PCastAdmin createPCastAdmin();

  public static native PCastAdmin createPCastAdmin(String initializeOptionsJson);

  static
  {
    // The native library loads once, when the class initializes, before any native method is
    // called.
    System.loadLibrary("PhenixSdk");
  }

  private PCastFactory()
  {
  }
}
