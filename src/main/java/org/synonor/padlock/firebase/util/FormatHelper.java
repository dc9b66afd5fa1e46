/*
 * Static conversions between dates, numbers and strings, each returning null for a null input
 * except where noted. All callers share the single formatter instances held in static fields.
 * Year, month, day, hour and the underscore time stamp are rendered in GMT. The day-month-year
 * formats and the full stamp use the default time zone.
 */
package org.synonor.padlock.firebase.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class FormatHelper {

  private static final SimpleDateFormat DATE_FORMAT_DDMMYYYY = new SimpleDateFormat("dd.MM.yyyy");
  private static final SimpleDateFormat DATE_FORMAT_YYYY = new SimpleDateFormat("yyyy");
  private static final SimpleDateFormat DATE_FORMAT_MM = new SimpleDateFormat("MM");
  private static final SimpleDateFormat DATE_FORMAT_DD = new SimpleDateFormat("dd");
  /**
   * Produces hours, minutes, seconds and milliseconds joined by underscores, such as 13_05_09_042.
   */
  private static final SimpleDateFormat DATE_FORMAT_HHMMSSSSS = new SimpleDateFormat("HH'_'mm'_'ss'_'SSS");
  private static final SimpleDateFormat DATE_FORMAT_HH = new SimpleDateFormat("HH");
  private static final SimpleDateFormat DATE_FORMAT_DMYYYY = new SimpleDateFormat("d.M.yyyy");
  /**
   * Groups digits in threes with the locale's separator, so 1234567 gives 1,234,567 in an English
   * locale and 0 gives 0.
   */
  private static final DecimalFormat NUMBER_FORMAT_INT = new DecimalFormat("#,###,###,##0");

  private static final SimpleDateFormat DATE_FORMAT_YYYYMMDD_HHMMSS = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss SSS");

  static {
    TimeZone gmt = TimeZone.getTimeZone("GMT");
    DATE_FORMAT_YYYY.getCalendar().setTimeZone(gmt);
    DATE_FORMAT_MM.getCalendar().setTimeZone(gmt);
    DATE_FORMAT_DD.getCalendar().setTimeZone(gmt);
    DATE_FORMAT_HHMMSSSSS.getCalendar().setTimeZone(gmt);
    DATE_FORMAT_HH.getCalendar().setTimeZone(gmt);
  }
  
  public static String convertToStringTTMMYYYY(Date date) {
    return date == null ? null : DATE_FORMAT_DDMMYYYY.format(date);
  }

  public static String convertToStringYYYYMMDD_HHMMSS(Date date) {
    return date == null ? null : DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
  }

  public static String convertToStringTMYYYY(Date date) {
    return date == null ? null : DATE_FORMAT_DMYYYY.format(date);
  }

  public static String convertToStringYYYY(Date date) {
    return date == null ? null : DATE_FORMAT_YYYY.format(date);
  }

  public static String convertToStringMM(Date date) {
    return date == null ? null : DATE_FORMAT_MM.format(date);
  }

  public static String convertToStringDD(Date date) {
    return date == null ? null : DATE_FORMAT_DD.format(date);
  }

  public static String convertToStringHH(Date date) {
    return date == null ? null : DATE_FORMAT_HH.format(date);
  }

  public static String convertToStringHHMMSSSSS(Date date) {
    return date == null ? null : DATE_FORMAT_HHMMSSSSS.format(date);
  }

  /**
   * Throws NumberFormatException for non-numeric text or values outside the int range.
   */
  public static Integer convertToInteger(String integer) {
    return integer == null ? null : Integer.parseInt(integer);
  }
  
  /**
   * Keeps only the low 32 bits, so 4294967297L becomes 1.
   */
  public static Integer convertToInteger(Long number) {
    return number == null ? null : number.intValue();
  }
  
  public static String convertToStringFormatted(int value) {
    return NUMBER_FORMAT_INT.format(value);
  }

  public static String convertToString(Integer integer) {
    return integer == null ? null : Integer.toString(integer);
  }

  /**
   * No null check here; Double.parseDouble throws on a null argument.
   */
  public static Double convertToDouble(String number) {
    return Double.parseDouble(number);
  }

  /**
   * A null argument throws when unboxed, unlike the Integer and Long overloads.
   */
  public static String convertToString(Double number) {
    return Double.toString(number);
  }

  public static Long convertToLong(Integer number) {
    return number == null ? null : number.longValue();
  }

  public static String convertToString(Long number) {
    return number == null ? null : number.toString();
  }

}
