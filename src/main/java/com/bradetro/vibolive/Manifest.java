package com.bradetro.vibolive;

public final class Manifest {
  public static final class permission {
    /**
     * Full permission name, prefixed with the package com.bradetro.vibolive.
     */
    public static final String C2D_MESSAGE = "com.bradetro.vibolive.permission.C2D_MESSAGE";
  }
}
