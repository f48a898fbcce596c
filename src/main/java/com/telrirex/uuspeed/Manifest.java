/*
 * Holds a custom permission name as a string constant for code that refers to it.
 */
package com.telrirex.uuspeed;

public final class Manifest {
 public static final class permission {
   public static final String TT_PANGOLIN = "com.telrirex.speed.openadsdk.permission.TT_PANGOLIN";
 }
}
