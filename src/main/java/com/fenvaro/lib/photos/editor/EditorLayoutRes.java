/*
 * Exposes one layout resource id as a constant, assigned in a static initializer.
 */
package com.fenvaro.lib.photos.editor;

public final class EditorLayoutRes {
  public static final int layoutRes;

  static {
    layoutRes = 2130903048;
  }
}
