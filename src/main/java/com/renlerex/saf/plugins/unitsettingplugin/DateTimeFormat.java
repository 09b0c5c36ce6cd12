package com.renlerex.saf.plugins.unitsettingplugin;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * Format which formats just the date part if there is not any time information and formats both date
 * and time for the case there exist any time information.
 * 
 */

public class DateTimeFormat
    extends DateFormat
{
    private static final long serialVersionUID = 900309868705095047L;

    /**
     * One calendar is shared by all instances. isDateAndTime is synchronized because it mutates
     * this calendar.
     */
    private final static Calendar CALENDAR = Calendar.getInstance();

    static synchronized boolean isDateAndTime(Date date)
    {
        CALENDAR.setTime(date);
        int hour = CALENDAR.get(Calendar.HOUR_OF_DAY);
        int minute = CALENDAR.get(Calendar.MINUTE);
        int second = CALENDAR.get(Calendar.SECOND);
        // Exact midnight counts as date only. Milliseconds are ignored, so 00:00:00.500 is also
        // treated as date only.
        return hour != 0 || minute != 0 || second != 0;
    }

    /**
     * Constructor for DateTimeFormat
     */
    public DateTimeFormat()
    {
        setCalendar(CALENDAR);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer buffer, FieldPosition fieldPosition)
    {
        UnitSettingPlugin usp = UnitSettingPlugin.getInstance();
        usp.getDateOnlyFormat().format(date, buffer, fieldPosition);
        if (isDateAndTime(date))
        {
            buffer.append(' ');
            usp.getTimeOnlyFormat().format(date, buffer, fieldPosition);
        }
        return buffer;
    }

    @Override
    public Date parse(String source, ParsePosition pos)
    {
        UnitSettingPlugin usp = UnitSettingPlugin.getInstance();
        // The date part is read with the date-only format; a time part after one space, as format
        // writes it, is read with the time-only format.
        Date date = (Date)usp.getDateOnlyFormat().parseObject(source, pos);
        int end = pos.getIndex();
        if (date != null && source.startsWith(" ", end))
        {
            pos.setIndex(end + 1);
            Date time = (Date)usp.getTimeOnlyFormat().parseObject(source, pos);
            if (time == null)
            {
                pos.setIndex(end);
                pos.setErrorIndex(-1);
                return date;
            }
            Calendar dateAndTime = Calendar.getInstance();
            Calendar timeOfDay = Calendar.getInstance();
            dateAndTime.setTime(date);
            timeOfDay.setTime(time);
            for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND})
                dateAndTime.set(field, timeOfDay.get(field));
            date = dateAndTime.getTime();
        }
        return date;
    }

}
