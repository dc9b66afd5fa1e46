/*
 * Database data for a freestyle engraving, holding only an image id; unknown stored keys are
 * ignored.
 */
package org.synonor.padlock.firebase.model.seals.padlock.engraving.freestyle;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

@IgnoreExtraProperties
public class FreestyleBean implements Serializable {
    public String imageId;
}
