/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package ru.sollenix.gymapplib;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="ru.sollenix.gymguide.permission.C2D_MESSAGE";
  }
}
