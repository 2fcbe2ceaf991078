/*
 * Declares the app's custom permission names as string constants, each prefixed with the app
 * package name.
 */
package com.dravevel.app.snvolunteers;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dravevel.app.snvolunteers.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.dravevel.app.snvolunteers.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.dravevel.app.snvolunteers.permission.MIPUSH_RECEIVE";
  }
}
