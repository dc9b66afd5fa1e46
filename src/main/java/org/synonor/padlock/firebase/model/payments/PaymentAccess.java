package org.synonor.padlock.firebase.model.payments;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Random;

/**
 * Holds a single DATA POJO to give access for the properties.
 */
public class PaymentAccess implements Serializable {

    // attributes -----------------------------------------------------------

    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("000");

    /**
     * Holds a single POJO with data.
     */
    private final PaymentBean fBean;



    // constructors ---------------------------------------------------------

    /**
     * Creates a new empty pojo related access object.
     */
    public PaymentAccess() {
        // Delegates with null so the main constructor supplies a fresh bean.
        this(null);
    }



    // getters and setters --------------------------------------------------

    /**
     * Gets access to the internal pojo.
     *
     * @return the internal pojo
     */
    public PaymentBean getBean() {
        return fBean;
    }


    // initializes ----------------------------------------------------------

    /**
     * Creates a new pojo object based access object.
     *
     * @param bean the internal pojo
     */
    public PaymentAccess(PaymentBean bean) {
        // A null bean is replaced by an empty one whose state is filled lazily by getState().
        if (bean == null) {
            fBean = new PaymentBean();
        } else {
            fBean = bean;
        }
    }


    /**
     * Decodes the first char of state, for example 'C' gives +2.
     */
    public int getTimeZone() {
        return charToTimeZone(getState().charAt(0));
    }

    public void setTimeZone(int timeZone) {
        // The first char is overwritten in place and the paid flag and code are kept.
        char timeZoneChar = timeZoneToChar(timeZone);
        char[] state = getState().toCharArray();
        state[0] = timeZoneChar;
        String newStateString = new String(state);
        fBean.state = newStateString;
    }

    public boolean isPayed() {
        // Only the exact char '1' counts as paid.
        return getState().charAt(1) == '1';
    }

    public void setPayed(boolean isPayed) {
        // Rewrites only the second char, keeping the time zone and random code.
        char[] state = getState().toCharArray();
        state[1] = (isPayed) ? '1' : '0';
        String newStateString = new String(state);
        fBean.state = newStateString;
    }

    /**
     * Creates state on first access, so every getter or setter works on a new bean. The default is
     * zone +0, unpaid, plus a three digit code, for example "A0042".
     */
    private String getState() {
        if (fBean.state == null) {
            fBean.state = "A0" + getRandomNumber();
        }
        return fBean.state;
    }

    /**
     * Computes the time zone char from the timeZone number.
     *
     * Examples: +0 -&gt; 'A' +1 -&gt; 'B' +12 -&gt; 'M' -11 -&gt; 'N' -1 -&gt;
     * 'X'
     *
     * @param timeZone the time zone offset in hours
     * @return the time zone char (A..X)
     */
    public static char timeZoneToChar(int timeZone) {
        // Folds any offset into 0..23, for example -1 gives 23, which is 'X', and 25 gives 1,
        // which is 'B'.
        int tz = timeZone % 24;
        if (tz < 0) {
            tz += 24;
        }
        return (char) ('A' + tz);
    }

    /**
     * Computes the time zone integer from the time zone char.
     *
     * Examples: 'A' -&gt; +0 'B' -&gt; +1 'M' -&gt; +12 'N' -&gt; -11 'X' -&gt;
     * -1
     *
     * @param timeZone the time zone char
     * @return the time zone number (-11 .. +12)
     */
    public static int charToTimeZone(char timeZone) {
        // Offsets up to 12 stay positive and larger ones wrap to negative, for example 'N' gives
        // 13, then -11.
        int tz = timeZone - 'A';
        tz = tz % 24;
        if (tz > 12) {
            tz -= 24;
        }
        return tz;
    }

    /**
     * Returns a random three digit number.
     *
     * @return the zero padded number
     */
    private String getRandomNumber() {
        // nextInt(1000) yields 0..999, and the "000" format pads it to exactly three digits, for
        // example 7 becomes "007".
        Random rand = new Random();
        int num = rand.nextInt(1000);
        return NUMBER_FORMAT.format(num);
    }
}
