/*
 * Plain data mapped to the Firebase Realtime Database. Either part may be null, and
 * @IgnoreExtraProperties skips stored keys that have no matching field.
 */
package org.synonor.padlock.firebase.model.seals.padlock.engraving;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.synonor.padlock.firebase.model.seals.padlock.engraving.formal.FormalBean;
import org.synonor.padlock.firebase.model.seals.padlock.engraving.freestyle.FreestyleBean;

@IgnoreExtraProperties
public class EngravingBean implements Serializable {
    public FormalBean formal;
    public FreestyleBean freestyle;
}
