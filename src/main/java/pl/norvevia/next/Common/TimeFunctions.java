/*
 * Time helpers built on Date, Calendar and SimpleDateFormat. Most work in Unix seconds, but
 * GetStartOfTheDayUTC returns milliseconds and convertTimePeriod takes them, so units must match
 * the method.
 */
package pl.norvevia.next.Common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeFunctions {
	public final static long getTimestampNow(){
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		
		return now.getTimeInMillis() / 1000;
	}
	
	public final static long GetUnixNowTime()
	{
		return new Date().getTime() / 1000;
	}
	
	public final static long GetUnixNowTimePlus(long addsec)
	{
		return new Date().getTime() / 1000 + addsec;
	}
	
	/**
	 * Takes seconds and formats in the default time zone, so the same value prints differently on
	 * devices in different zones.
	 */
	public static String convertTime(long time){
	    Date date = new Date(time * 1000L);
	    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    return format.format(date).toString();
	}
	
	public static String convertDate(long time){
	    Date date = new Date(time * 1000L);
	    SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
	    return format.format(date).toString();
	}
	
	/**
	 * Gives the same value as GetUnixNowTime, because the calendar's zone does not change its
	 * epoch milliseconds.
	 */
	public final static long GetUnixUTCTime()
	{
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		now.setTime(new Date());
		
		return now.getTimeInMillis() / 1000;
	}
	
	/**
	 * Takes today's date in the local zone and returns its midnight as UTC epoch milliseconds;
	 * Date.UTC wants the year minus 1900.
	 */
	public static final long GetStartOfTheDayUTC()
	{
		Calendar now = Calendar.getInstance();
		
		return Date.UTC(now.get(Calendar.YEAR) - 1900, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
	}
	
	
	/**
	 * Example: plusHours 6 adds 21,600,000 ms.
	 */
	public final static long GetStartOfTheDayUTC(int plusHours)
	{
		return GetStartOfTheDayUTC() + plusHours * 60 * 60 * 1000L;
	}
	
	public static String convertTimePeriod(long time){
	    Date date = new Date(time);
	    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	    return format.format(date).toString();
	}
	
	public static String UTCTimeToLocalString(long utctime)
	{
		SimpleDateFormat jdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(utctime * 1000);
		return jdf.format(cal.getTime());
	}
	
}
