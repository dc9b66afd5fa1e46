/*
 * Holds one execution's statistics. The access wrapper fills these fields and keeps the duration
 * and texts as preformatted strings.
 */
package org.synonor.padlock.firebase.model.remindercron;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Stores the statistics of one execution.
 */
@IgnoreExtraProperties
public class ExecStatisticBean implements Serializable {

    // attributes -----------------------------------------------------------

    public int exceptionCount;

    /**
     * Holds "none" after an execution that ended with zero exceptions counted.
     */
    public String lastException;

    public String execDuration;

    public String resultText;
}
