/*
 * Holds only string key constants, each value spelled exactly like its constant's name, so code
 * that stores a value and code that reads it back can share one spelling. It has no state and no
 * methods.
 */
package org.synonor.padlock.ui.add.util;

public class DesignPreferences
{
	public static final String PREF_TEMPLATE_ID= "PREF_TEMPLATE_ID";
	public static final String PREF_FONT_ID= "PREF_FONT_ID";
	public static final String PREF_COLOR= "PREF_COLOR";
	public static final String PREF_NAME1= "PREF_NAME1";
	public static final String PREF_NAME2= "PREF_NAME2";
	public static final String PREF_FREETEXT= "PREF_FREETEXT";
	public static final String PREF_LOCK_ID= "PREF_LOCK_ID";
	public static final String PREF_LAST_CATEGORY= "PREF_LAST_CATEGORY";
	public static final String PREF_DATE= "PREF_DATE";
	public static final String PREF_CONJ_ID1= "PREF_CONJ_ID1";
	public static final String PREF_CONJ_ID2= "PREF_CONJ_ID2";
}
