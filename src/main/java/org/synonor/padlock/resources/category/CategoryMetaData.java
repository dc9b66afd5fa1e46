/*
 * Reads category definitions from categories/categories.json in the app's files directory and
 * turns each JSON entry into a CategoryItem with localized text and template values. When the file
 * is absent, the object marks itself invalid and keeps an empty list. Any missing required key
 * makes the JSON accessors throw, and the exception propagates out of loadMetaFromJSON.
 */
package org.synonor.padlock.resources.category;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.synonor.padlock.util.MultiLangText;
import org.synonor.padlock.util.resources.AbstractMetaData;

public class CategoryMetaData  extends AbstractMetaData {

  private static final String ID = "id";
  private static final String TEXT_DE = "text_de";
  private static final String TEXT_EN = "text_en";
  private static final String TEXT_FR = "text_fr";
  private static final String TEXT_IT = "text_it";
  private static final String TEXT_ES = "text_es";
  private static final String TEXT_PT = "text_pt";
  private static final String TEMPLATE = "template";
  private static final String CONJ_1 = "conj1";
  private static final String CONJ_2 = "conj2";
  private static final String NAME_1 = "name1";
  private static final String NAME_2 = "name2";
  private static final String AMP = "amp";

  /**
   * Starts as an empty array rather than null, so getCategoryList never returns null.
   */
  private CategoryItem[] fCategoryList = new CategoryItem[0];

  public CategoryMetaData(Context context) {
    super(context);

    File resourceRoot = new File(fContext.getFilesDir(), "categories");
    File localFile = new File(resourceRoot, "categories.json");

    if (!localFile.exists()) {
      fIsValid = false;
    } else {
      loadMetaFromFile(localFile);
    }
  }

  /**
   * The full array is built before it is assigned, so a failure midway leaves the previous list in
   * place; entries keep their order from the JSON array.
   */
  protected void loadMetaFromJSON(JSONObject obj) throws Exception {

    JSONArray array = obj.getJSONArray("categories");
    CategoryItem[] catList = new CategoryItem[array.length()];
    for (int i = 0; i < catList.length; i++) {
      catList[i] = getCategoryItem(array.getJSONObject(i));
    }
    fCategoryList = catList;
  }

  private CategoryItem getCategoryItem(JSONObject jsonObject) throws Exception {

    int id = jsonObject.getInt(ID);

    // German and English are required, while the other four languages are optional.
    String text_de = jsonObject.getString(TEXT_DE);
    String text_en = jsonObject.getString(TEXT_EN);

    String text_fr = getText(jsonObject, TEXT_FR);
    String text_it = getText(jsonObject, TEXT_IT);
    String text_es = getText(jsonObject, TEXT_ES);
    String text_pt = getText(jsonObject, TEXT_PT);
    MultiLangText text = new MultiLangText(text_de, text_en, text_fr, text_it, text_es, text_pt);

    JSONObject renderObject = jsonObject.getJSONObject(TEMPLATE);
    return new CategoryItem(id, text, toTemplateItem(renderObject));
  }

  // Falls back to the English text when the language key is missing
  private String getText(JSONObject jsonObject, String langKey) throws Exception {
    String text = jsonObject.optString(langKey, null);
    if (text == null) {
      text = jsonObject.getString(TEXT_EN);
    }
    return text;
  }

  /**
   * All five template keys are required; a missing key or a value that cannot be coerced throws
   * JSONException.
   */
  private TemplateRenderValues toTemplateItem(JSONObject template) throws Exception {
    int conj1 = template.getInt(CONJ_1);
    int conj2 = template.getInt(CONJ_2);
    String name1 = template.getString(NAME_1);
    String name2 = template.getString(NAME_2);
    boolean amp = template.getBoolean(AMP);
    return new TemplateRenderValues(conj1, conj2, name1, name2, amp);
  }


  public CategoryItem[] getCategoryList() {
    return fCategoryList;
  }

}
