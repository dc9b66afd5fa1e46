/*
 * Holds one failure report for storage: a formatted time stamp text and a free string-to-string
 * map of values.
 */
package org.synonor.padlock.firebase.model.failures;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * Stores a failure report.
 */
@IgnoreExtraProperties
public class FailureBean implements Serializable {

    // attributes -----------------------------------------------------------

    public String timeStamp;

    public Map<String,String> values;
}
