package org.synonor.padlock.firebase.model.deletedseals;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Stores whether a seal was deleted.
 */
@IgnoreExtraProperties
public class DeletedSealBean implements Serializable {

    // attributes --------------------------------------------------------------

    public boolean isDeleted;
}
