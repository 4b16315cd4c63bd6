/*
 * Holds this app's custom permission names as string constants under its package namespace.
 */
package com.alvalio.kstechnosoft;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.alvalio.kstechnosoft.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.alvalio.kstechnosoft.permission.MAPS_RECEIVE";
  }
}
