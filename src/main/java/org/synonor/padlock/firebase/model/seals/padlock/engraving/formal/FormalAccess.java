/*
 * Wraps a FormalBean and exposes its fields through getters and setters that read and write the
 * bean directly, so changes show up in the bean returned by getBean. The gravure colour is the
 * only converted value: the bean keeps it as a hex string, and it is handed out as an int.
 */
package org.synonor.padlock.firebase.model.seals.padlock.engraving.formal;

import android.graphics.Color;

import java.io.Serializable;

public class FormalAccess implements Serializable {
    private final FormalBean fBean;

    public FormalAccess () {
        this(null);
    }

    public FormalBean getBean () {
        return fBean;
    }

    public FormalAccess (FormalBean bean) {
        if (bean == null)
            fBean = new FormalBean();
        else
            fBean = bean;
    }

    public String getFreeText () {
        return fBean.freeText;
    }

    public void setFreeText (String value) {
        fBean.freeText = value;
    }

    public String getName1 () {
        return fBean.name1;
    }

    public void setName1 (String value) {
        fBean.name1 = value;
    }

    public String getName2 () {
        return fBean.name2;
    }

    public void setName2 (String value) {
        fBean.name2 = value;
    }

    public String getDate () {
        return fBean.date;
    }

    public void setDate (String date) {
        fBean.date = date;
    }

    public int getTemplateId () {
        return fBean.templateId;
    }

    public void setTemplateId (int value) {
        fBean.templateId = value;
    }

    public int getConjId1 () {
        return fBean.conjId1;
    }

    public void setConjId1 (int value) {
        fBean.conjId1 = value;
    }

    public int getConjId2 () {
        return fBean.conjId2;
    }

    public void setConjId2 (int value) {
        fBean.conjId2 = value;
    }

    public int getFontId () {
        return fBean.fontId;
    }

    public void setFontId (int value) {
        fBean.fontId = value;
    }

    /**
     * With no stored colour the result is Color.BLACK. The hex text is parsed as a long before the
     * int cast so that values with the top bit set still fit: "ff000000" parses to 4278190080 and
     * casts to -16777216.
     */
    public int getGravureColor () {
        if (fBean.color == null)
            return Color.BLACK;
        else
            return (int)Long.parseLong(fBean.color, 16);
    }

    /**
     * toHexString writes the int's two's-complement digits without leading zeros. For example,
     * -16777216 becomes "ff000000" and 255 becomes "ff", and getGravureColor reads both back to
     * the same int.
     */
    public void setGravureColor (int color) {
        fBean.color = Integer.toHexString(color);
    }
}
