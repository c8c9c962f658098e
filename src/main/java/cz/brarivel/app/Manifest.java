/*
 * Declares a permission name as a string constant for other code to reference.
 */
package cz.brarivel.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cz.brarivel.app.permission.C2D_MESSAGE";
  }
}
