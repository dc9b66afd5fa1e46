/*
 * Lazily loads the category list from CategoryMetaData on first request and keeps it until clear
 * is called, with a shared instance handed out by getInstance.
 */
package org.synonor.padlock.resources.category;

import android.content.Context;

public class CategoryCache {

  private static CategoryCache INSTANCE;

  private CategoryItem[] fCategoryItems;
  private final Context fContext;


  public CategoryCache(Context context) {
    fContext = context.getApplicationContext();
  }


  /**
   * Later calls ignore the context argument and return the first instance.
   */
  public static CategoryCache getInstance(Context context) {

    if (INSTANCE == null) {
      INSTANCE = new CategoryCache(context);
    }
    return INSTANCE;
  }

  public void clear() {
    fCategoryItems = null;
  }

  public CategoryItem[] getCategoryList() {

    if (fCategoryItems == null) {
      CategoryMetaData metaData = new CategoryMetaData(fContext);
      fCategoryItems = metaData.getCategoryList();
    }
    return fCategoryItems;
  }

}
