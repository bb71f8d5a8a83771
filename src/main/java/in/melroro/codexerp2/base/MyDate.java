/*
 * Converts between integer-encoded dates (yyyyMMdd digits), integer-encoded times (HHmmss digits),
 * Calendar objects and formatted strings. Parsing splits the decimal digits by position and starts
 * from Calendar.getInstance, so any field that is not set keeps the current moment's value.
 */
package in.melroro.codexerp2.base;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyDate
{
	final static String TAG="#MyDate";

	/**
	 * Today as a yyyyMMdd integer, falling back to 20000101 if formatting or parsing fails.
	 */
	public static long getCurrentDate()
	{
		long date;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			String currentDate = sdf.format(new Date());
			date= Integer.parseInt(currentDate);
		}
		catch(Exception e)
		{
			date=20000101;
		}
		return date;
	}

	/**
	 * Leading zeros vanish when parsed, so 09:30:05 becomes 93005; longToTimeCalendar pads it
	 * back.
	 */
	public static long getCurrentTime()
	{
		long time;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
			String currentDate = sdf.format(new Date());
			time= Integer.parseInt(currentDate);
		}
		catch(Exception e)
		{
			time=20000101;
		}
		return time;
	}

	/**
	 * An empty format becomes dd/MMM/yyyy; out-of-range dates are replaced with 20100101 by
	 * longToDateCalender before formatting, and any exception yields the fixed fallback text.
	 */
	public static String getDateFormated(long date,String format)
	{
		String datex="";
		try
		{
			if(format.trim().equals(""))
			{
				format="dd/MMM/yyyy";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String currentDate = sdf.format(longToDateCalender(date).getTime());
			datex=currentDate;
		}
		catch(Exception e)
		{
			datex="01/Jan/2000";
		}
		return datex;
	}

	/**
	 * An empty format becomes "HH:mm a"; any exception yields the fixed fallback text.
	 */
	public static String getTimeFormated(long time,String format)
	{
		String datex="";
		try
		{
			if(format.trim().equals(""))
			{
				format="HH:mm a";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			String currentTime = sdf.format(longToTimeCalendar(time).getTime());
			datex=currentTime;
		}
		catch(Exception e)
		{
			datex="01:01 AM";
		}
		return datex;
	}

	public static Calendar longToTimeCalendar(long time)
	{
		String temp=String.valueOf(time);

		// Left-padding and keeping the last six digits restores dropped zeros, so 93005 becomes
		// "093005", giving 9, 30 and 5; any digits beyond six are lost. The date and milliseconds
		// stay at the current moment.
		temp="000000000000000"+temp;
		if (time<1) temp=temp.substring(temp.length()-6,temp.length());
		else if (time==1) temp=temp.substring(temp.length()-6,temp.length());
		else temp=temp.substring(temp.length()-6,temp.length());

		int hr=Integer.parseInt(temp.substring(0,2));
		int mi=Integer.parseInt(temp.substring(2,4));
		int ss=Integer.parseInt(temp.substring(4,6));

		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY,hr);
		c.set(Calendar.MINUTE, mi);
		c.set(Calendar.SECOND,ss);
		return  c;
	}

	/**
	 * Each field is padded to two digits, so 9:05:07 gives "090507", which parses to 90507; a null
	 * calendar gives 0.
	 */
	public static long calendarTimeToLong(Calendar calendar)
	{
		if (calendar==null) return 0;
		String hrs="00"+String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		hrs=hrs.substring(hrs.length()-2,hrs.length());
		String min="00"+String.valueOf(calendar.get(Calendar.MINUTE));
		min=min.substring(min.length()-2,min.length());
		String sec="00"+String.valueOf(calendar.get(Calendar.SECOND));
		sec=sec.substring(sec.length()-2,sec.length());
		String time=hrs+min+sec;
		return Long.parseLong((time));
	}

	/**
	 * The first eight digits give year, month and day, and Calendar.add rolls across months and
	 * years, so 20100101 plus 31 days gives 20100201; negative days go backwards, and a value with
	 * fewer than eight digits throws.
	 */
	public static long addDays(long date,int days)
	{
		Calendar today = Calendar.getInstance();
		String  mdate=String.valueOf(date);
		today.set(Integer.parseInt(mdate.substring(0,4)),Integer.parseInt(mdate.substring(4,6))-1,Integer.parseInt(mdate.substring(6,8)));
		today .add(Calendar.DATE, days);
		String year="0000"+String.valueOf(today.get(Calendar.YEAR));
		year=year.substring(year.length()-4,year.length());
		String month="00"+String.valueOf(today.get(Calendar.MONTH)+1);
		month=month.substring(month.length()-2,month.length());
		String day="00"+String.valueOf(today.get(Calendar.DAY_OF_MONTH));
		day=day.substring(day.length()-2,day.length());
		return Integer.parseInt(year+month+day);
	}

	public static Calendar longToDateCalender(long date)
	{

		// Values outside 20000101 to 30000101 are replaced by 20100101, so the substring parsing
		// below always sees eight digits.
		if(date<20000101 ||	date>30000101) date=20100101;

		Calendar today = Calendar.getInstance();
		String  mdate=String.valueOf(date);
		today.set(Integer.parseInt(mdate.substring(0,4)),Integer.parseInt(mdate.substring(4,6))-1,Integer.parseInt(mdate.substring(6,8)));
		return today;
	}

	/**
	 * Inverse of longToDateCalender, padding month and day to two digits before parsing, so a day
	 * of 3 contributes "03".
	 */
	public static long calenderDateToLong(Calendar calendar)
	{
		String year="0000"+String.valueOf(calendar.get(Calendar.YEAR));
		year=year.substring(year.length()-4,year.length());
		String month="00"+String.valueOf(calendar.get(Calendar.MONTH)+1);
		month=month.substring(month.length()-2,month.length());
		String day="00"+String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		day=day.substring(day.length()-2,day.length());
		return Integer.parseInt(year+month+day);
	}

	/**
	 * Unlike getDateFormated, there is no range check or default pattern, and any failure, such as
	 * a short value or a bad pattern, returns an empty string.
	 */
	public static String toFormatedString(long date,String format)
	{
		String d="";
		try
		{
			Calendar today = Calendar.getInstance();
			today.set(Integer.parseInt(String.valueOf(date).substring(0,4)),Integer.parseInt(String.valueOf(date).substring(4,6))-1,Integer.parseInt(String.valueOf(date).substring(6,8)));
			java.util.Date date1   = new java.util.Date(today.getTimeInMillis());
			SimpleDateFormat sf = new SimpleDateFormat(format);
			d=sf.format(date1);
		}

		catch (Exception e)
		{
		}
		return d;
	}
}
