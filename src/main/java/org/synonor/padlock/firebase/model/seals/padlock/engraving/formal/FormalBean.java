/*
 * Data for a formal engraving as stored in the database. The int ids default to 0 when unset, and
 * color holds the hex string written by FormalAccess.
 */
package org.synonor.padlock.firebase.model.seals.padlock.engraving.formal;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class FormalBean implements Serializable {
    public String freeText;
    public String name1;
    public String name2;
    public String date;
    public int templateId;
    public int conjId1;
    public int conjId2;
    public int fontId;
    public String color;
}
