package com.renlerex.sae.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    /**
     * Calendar is not thread-safe, so every use locks on it. Its time zone is the default at class
     * load.
     */
    private final static Calendar CALENDAR = Calendar.getInstance();

    /**
     * @param date the date
     * @return the Date object corresponding to the beginning of the day.
     */
    public static Date startOfDay(final Date date) {
        // Returns a new Date; the shared calendar is left holding this value.
        synchronized (CALENDAR) {
            CALENDAR.setTime(date);
            CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
            CALENDAR.set(Calendar.MILLISECOND, 0);
            CALENDAR.set(Calendar.SECOND, 0);
            CALENDAR.set(Calendar.MINUTE, 0);
            return CALENDAR.getTime();
        }
    }

    /**
     * @return the long value corresponding to the beginning of the day.
     */
    public static long startOfDayInMillis(final long date) {
        synchronized (CALENDAR) {
            CALENDAR.setTimeInMillis(date);
            CALENDAR.set(Calendar.HOUR_OF_DAY, 0);
            CALENDAR.set(Calendar.MILLISECOND, 0);
            CALENDAR.set(Calendar.SECOND, 0);
            CALENDAR.set(Calendar.MINUTE, 0);
            return CALENDAR.getTimeInMillis();
        }
    }

    /**
     * Converts time in time zone DEFAULT to the start of the same calendar day in UTC.
     */
    public static long convertDateToUTCDate(final long date) {
        // Adds the zone offset at local midnight, giving that wall-clock midnight read as UTC. At
        // UTC+2, local midnight is 22:00 UTC of the previous day; adding 2 hours gives 00:00 UTC
        // of the same calendar day.
        final long localStartOfDay = startOfDayInMillis(date);
        final TimeZone timeZone = TimeZone.getDefault();
        final int offset = timeZone.getOffset(localStartOfDay);
        return localStartOfDay + offset;
    }

    public static Date convertDateToUTCDate(final Date date) {
        return new Date(convertDateToUTCDate(date.getTime()));
    }

    /**
     * Converts time in time zone UTC to the start of the same calendar day in DEFAULT time zone.
     */
    public static long convertDateFromUTCDate(final long date) {
        // Create calendar for UTC time zone.
        final Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Reads year, month and day in UTC, then rebuilds midnight of that day in the default
        // zone. Fresh calendars are used, so no lock is needed.
        utcCalendar.setTimeInMillis(date);
        final int year = utcCalendar.get(Calendar.YEAR);
        final int month = utcCalendar.get(Calendar.MONTH);
        final int day = utcCalendar.get(Calendar.DATE);

        // Calculate with default calendar.
        final Calendar localCalendar = Calendar.getInstance();
        localCalendar.set(Calendar.YEAR, year);
        localCalendar.set(Calendar.MONTH, month);
        localCalendar.set(Calendar.DATE, day);
        // getInstance starts at the current time, so every time field must be cleared explicitly.
        localCalendar.set(Calendar.HOUR_OF_DAY, 0);
        localCalendar.set(Calendar.MILLISECOND, 0);
        localCalendar.set(Calendar.SECOND, 0);
        localCalendar.set(Calendar.MINUTE, 0);
        return localCalendar.getTimeInMillis();
    }

    public static Date convertDateFromUTCDate(final Date date) {
        return new Date(convertDateFromUTCDate(date.getTime()));
    }
}
