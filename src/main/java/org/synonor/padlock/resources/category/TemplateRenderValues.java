/*
 * Immutable holder for the five template values read from a category's template object, carried
 * inside CategoryItem.
 */
package org.synonor.padlock.resources.category;

import java.io.Serializable;

public class TemplateRenderValues implements Serializable {

  public final int conj1;

  public final int conj2;

  public final String name1;

  public final String name2;

  public final boolean amp;

  public TemplateRenderValues(int conj1, int conj2, String name1, String name2, boolean amp) {
    this.conj1 = conj1;
    this.conj2 = conj2;
    this.name1 = name1;
    this.name2 = name2;
    this.amp = amp;
  }
}
