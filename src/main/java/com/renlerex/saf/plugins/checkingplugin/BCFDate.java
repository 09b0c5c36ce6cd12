package com.renlerex.saf.plugins.checkingplugin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class BCFDate {

	final private static SimpleDateFormat iso8601OldLocalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private static DatatypeFactory factory;

	static {
		try {
			factory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			factory = null;
			e.printStackTrace();
		}
	}

	public static Date parseIso8601Date(String date) throws ParseException {
		// When it ends in a "+hhmm" or "-hhmm" offset without a colon, a colon goes before the
		// last two digits: "+0200" becomes "+02:00".
		if(!date.endsWith("Z") && date.lastIndexOf(":") != date.length() - 3
				&& date.length() >= 5 && (date.charAt(date.length() - 5) == '+' || date.charAt(date.length() - 5) == '-'))
			date = new StringBuilder(date).insert(date.length() - 2, ':').toString();

		if(factory != null) {
			XMLGregorianCalendar xmlCal = factory.newXMLGregorianCalendar(date);
			Calendar cal = xmlCal.toGregorianCalendar();
			return cal.getTime();
		}
		// Without a DatatypeFactory, this returns the current time, not the parsed one.
		return new Date();
	}

	/**
	 * Gets the ISO date string. ISO format is same as Java 6 format "yyyy-MM-dd'T'HH:mm:ss.SSSZ" except also ':' is added between time zone
	 * offset hours and minutes, which is not conventional Java 6 format. So ISO time zone offset is "+02:00".
	 */
	public synchronized static String getDateString(Date time) {

		if(time == null)
			return "";

		// The shared SimpleDateFormat is not thread-safe, which is why this method is
		// synchronized.
		String date = iso8601OldLocalFormat.format(time);
		// The "Z" pattern yields "+0200", and inserting here gives "+02:00".
		return new StringBuilder(date).insert(date.length() - 2, ':').toString();
	}

	public static Date parseIfcDate(String ifcDate) {
		Date date = null;
		try {
			// Returns null if the text does not match this space-separated pattern.
			date = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss").parse(ifcDate);
		} catch (ParseException e) {
		}
		return date;
	}
}
