/*
 * Immutable category entry pairing an id with its localized text and the values for its template.
 */
package org.synonor.padlock.resources.category;

import java.io.Serializable;

import org.synonor.padlock.util.MultiLangText;

public class CategoryItem implements Serializable {

  public final Integer id;

  public final MultiLangText text;

  public final TemplateRenderValues renderValues;

  public CategoryItem(Integer id, MultiLangText text, TemplateRenderValues renderValues) {
    this.id = id;
    this.text = text;
    this.renderValues = renderValues;
  }

}
