/*
 * Exposes one style resource id as a constant, assigned in a static initializer.
 */
package com.fenvaro.lib.photos.editor;

public final class EditorStyleRes {
  public static final int styleRes;

  static {
    styleRes = 2131623945;
  }
}
