/*
 * Formats a Date as an English-locale string at zero UTC offset ending in " GMT", and parses such
 * strings back into a Date; main prints one round trip.
 */
package com.meltevo.kgsp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * 标准时间工具
 * 
 */
public class TimeUtil {
	/**字符串转换到java时间*/
	public static Date gmtStringToDate(String sgmt) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("EEE,dd MMM yyyy HH:mm:ss",
				Locale.UK);
		// A zero offset makes the parsed fields read as UTC whatever the JVM default zone is.
		df.setTimeZone(new SimpleTimeZone(0, "UK"));
		// parse(String) need not consume the whole text, so the trailing " GMT" that
		// dateToGMTString appends is left unread.
		Date d = df.parse(sgmt);
		return d;
	}
	
	/**java时间转换成字符串*/
	public static String dateToGMTString(Date t) {
		SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.UK);
		df.setTimeZone(new SimpleTimeZone(0, "UK"));
		return df.format(t) + " GMT";
	}

	public static void main(String[] args) throws Exception {
		String s = TimeUtil.dateToGMTString(new Date());
		System.out.println(s.length() + ": " + s);
		Date d = TimeUtil.gmtStringToDate(s);
		System.out.println(d.toGMTString());
		System.out.println(d.toLocaleString());
		System.out.println(d.toString());
	}
}
