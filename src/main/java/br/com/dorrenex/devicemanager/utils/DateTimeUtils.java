/*
 * Converts between Date and text in fixed patterns: dashed year-first forms for storage, day-first
 * slash forms for display, a day-of-month and weekday code, and an hours-minutes-seconds form.
 * Each call builds a new SimpleDateFormat with Locale.US, so no formatter is shared between
 * threads; all but timeToString use the default time zone.
 */
package br.com.dorrenex.devicemanager.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    private static final String DATABASE_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATABASE_DATE_ONLY_FORMAT = "yyyy-MM-dd";
    private static final String HUMAN_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    private static final String HUMAN_DATE_FORMAT = "dd/MM/yyyy";
    private static final String DATABASE_DAY_FORMAT = "dd";

    /**
     * A null date gives null rather than an exception; format is any SimpleDateFormat pattern.
     */
    public static String dateToString(Date date, String format) {
        if (date != null) {
            DateFormat formatter = new SimpleDateFormat(format, Locale.US);
            return formatter.format(date);
        }
        return null;
    }

    public static String onlyDateToString(Date date) {
        return dateToString(date, DATABASE_DATE_ONLY_FORMAT);
    }

    public static String dateToString(Date date) {
        return dateToString(date, DATABASE_DATETIME_FORMAT);
    }

    public static String dateToStringLocal(Date date, boolean includeTime) {
        return dateToString(date, includeTime ? HUMAN_DATETIME_FORMAT : HUMAN_DATE_FORMAT);
    }

    public static String dayToStringLocal(Date date) {
        return dateToString(date, DATABASE_DAY_FORMAT);
    }

    public static String weekDay(Date date) {
        String retorno = "***";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case (Calendar.SUNDAY):
                retorno = "DOM";
                break;
            case (Calendar.MONDAY):
                retorno = "SEG";
                break;
            case (Calendar.TUESDAY):
                retorno = "TER";
                break;
            case (Calendar.WEDNESDAY):
                retorno = "QUA";
                break;
            case (Calendar.THURSDAY):
                retorno = "QUI";
                break;
            case (Calendar.FRIDAY):
                retorno = "SEX";
                break;
            case (Calendar.SATURDAY):
                retorno = "SAB";
                break;
        }
        return retorno;
    }

    public static Date dateFromString(String data) {
        // Empty text and the literal "null", in any letter case, are treated like a missing value.
        if (data == null || "".equals(data) || "null".equalsIgnoreCase(data)) return null;
        String format = DATABASE_DATE_ONLY_FORMAT;
        // The pattern is picked by length: 16 characters means date plus hours and minutes, 19
        // adds seconds, and any other length uses the date-only pattern, which parse reads from
        // the start of the text, so trailing characters are ignored.
        switch (data.length()) {
            case 16:
                format = "yyyy-MM-dd HH:mm";
                break;
            case 19:
                format = DATABASE_DATETIME_FORMAT;
                break;
        }
        DateFormat formatter = new SimpleDateFormat(format, Locale.US);
        try {
            return formatter.parse(data);
        } catch (ParseException e) {
            // Unparseable text is logged and yields null.
            e.printStackTrace();
        }
        return null;
    }

    public static String timeToString(Date dateTime) {
        return timeToString(dateTime.getTime());
    }

    public static String timeToString(long milliseconds) {
        // UTC keeps the local offset out, so the value reads as an elapsed duration: 3,723,000 ms
        // gives "01:02:03", and hours wrap at a day, so 90,000,000 ms (25 h) gives "01:00:00".
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
        sdf.setTimeZone(tz);
        return sdf.format(new Date(milliseconds));
    }

}
