/*
 * Holds the custom permission string constant declared under this app's package name.
 */
package com.zalvoria.app_student;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.zalvoria.app_student.permission.MIPUSH_RECEIVE";
  }
}
