/*
 * Immutable holder of one text in six languages, read through MultiLangReader. It implements
 * Serializable, so it can be stored or passed with Java serialization. Any of its fields may be
 * null.
 */
package org.synonor.padlock.util;

import java.io.Serializable;

public class MultiLangText implements Serializable {
    public final String text_de;
    public final String text_en;
    public final String text_fr;
    public final String text_it;
    public final String text_es;
    public final String text_pt;

    public MultiLangText(String text_de, String text_en, String text_fr, String text_it, String text_es, String text_pt) {
        this.text_de = text_de;
        this.text_en = text_en;
        this.text_fr = text_fr;
        this.text_it = text_it;
        this.text_es = text_es;
        this.text_pt = text_pt;
    }
}
