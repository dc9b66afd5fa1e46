package org.synonor.padlock.firebase.model.remindercron;

import java.io.Serializable;
import java.util.Date;

import org.synonor.padlock.firebase.util.FormatHelper;

/**
 * Helps reading and writing data to the exec statistics bean.
 */
public class ExecStatisticAccess implements Serializable {

    // attributes -----------------------------------------------------------


    /**
     * Remember the date when the execution had
     * started to compute the duration.
     */
    private Date fStartTime;

    /**
     * The execution duration in milliseconds computed at end execution.
     */
    private long fDuration;

    /**
     * Holds a single POJO with data.
     */
    private final ExecStatisticBean fBean;



    // constructors ---------------------------------------------------------

    /**
     * Creates a new empty pojo related access object.
     */
    public ExecStatisticAccess() {
        // Delegates with null so the main constructor supplies a fresh bean.
        this(null);
    }



    // getters and setters --------------------------------------------------

    /**
     * Gets access to the internal pojo.
     *
     * @return the internal pojo
     */
    public ExecStatisticBean getBean() {
        return fBean;
    }


    // initializes ----------------------------------------------------------

    /**
     * Creates a new pojo object based access object.
     *
     * @param bean the internal pojo
     */
    public ExecStatisticAccess(ExecStatisticBean bean) {
        if (bean == null) {
            fBean = new ExecStatisticBean();
        } else {
            fBean = bean;
        }
    }

    // operations -----------------------------------------------------------

    /**
     * Called at beginning of execution. It marks a start address for duration
     * computing.
     *
     * @param startTime the date at which the execution started
     */
    public void setStartTime(Date startTime) {
        // Must be called before onEndExecution and getTimeId, which both read this value.
        fStartTime = startTime;
    }

    /**
     * Computes the duration and stores it together with the result text.
     *
     * @param resultText the result of the execution
     */
    public void onEndExecution(String resultText) {
        // The duration is measured from the caller-supplied start, so a start in the future gives
        // a negative duration.
        long endMillies = System.currentTimeMillis();
        fDuration = endMillies - fStartTime.getTime();
        // Cast to int, so durations over about 24 days overflow. Example output: "1,234 ms",
        // depending on the formatter.
        fBean.execDuration = FormatHelper.convertToStringFormatted((int) fDuration) + " ms";
        fBean.resultText = resultText;

        // Only fills in "none" when addException never counted one, so a recorded message is kept.
        if (fBean.exceptionCount == 0) {
            fBean.lastException = "none";
        }
    }


    /**
     * Indicates whether this execution is a good or a bad one.
     *
     * @return true=is good
     */
    public boolean isGood() {
        // Counts as good only with no exceptions and a run under 30 seconds. fDuration stays 0
        // until onEndExecution runs.
        return fBean.exceptionCount == 0 && fDuration < 30 * 1000;
    }

    /**
     * Every log entry is bound to a specific time. The returned string can be
     * used as unique path entry.
     *
     * @return timestamp string.
     */
    public String getTimeId() {
        // Unique only to the millisecond within one day, because the day is already part of the
        // parent path.
        return FormatHelper.convertToStringHHMMSSSSS(fStartTime);
    }

    /**
     * Counts the exception on duration. Stores the last exception message.
     *
     * @param th the exception or null.
     */
    synchronized public void addException(Throwable th) {
        // Null is ignored, so callers may pass a result without checking it.
        if (th != null) {
            fBean.exceptionCount++;
            fBean.lastException = th.getClass().getName() + " " + th.getMessage();
        }
    }
}
