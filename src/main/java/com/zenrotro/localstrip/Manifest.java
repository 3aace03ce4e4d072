package com.zenrotro.localstrip;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Generated from the permission declared in the app manifest; change the name there, not here.
     */
    public static final String JPUSH_MESSAGE = "com.zenrotro.localstrip.permission.JPUSH_MESSAGE";
  }
}
