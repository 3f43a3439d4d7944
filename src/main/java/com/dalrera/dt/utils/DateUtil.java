/*
 * Static helpers that format the current time or a given Calendar with SimpleDateFormat, parse
 * strings back into a Calendar, count days between two calendars and re-format a date string. The
 * overloads without a pattern delegate to getDateStr with yyyy-MM-dd HH:mm:ss, and every method
 * builds its own formatter, so no formatter is shared between calls.
 */
package com.dalrera.dt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * 获取系统当前时间
	 */
	public static String getCurrDateStr(String format) {
		Calendar c = Calendar.getInstance();
		
		return getDateStr(c, format);
	}
	


	/**
	 * 获取系统当前时间
	 */
	public static String getMsgDate () {

		// Gives month, day and time with no year, and formats directly instead of going through
		// getDateStr.
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date curDate=new Date(System.currentTimeMillis()); //获取当前时间
		String str = formatter.format(curDate);
		return str;
	}

	/**
	 * 获取系统当前时间
	 */
	public static String getCurrDateStr() {
		Calendar c = Calendar.getInstance();
		
		return getDateStr(c, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getDateStr(Calendar c, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		
		return sdf.format(c.getTime());
	}
	
	public static String getDateStr(Calendar c) {
		
		return getDateStr(c, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static Calendar strToCalendar(String date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);

		Calendar c = Calendar.getInstance();
		
		try {
			c.setTime(sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			
			// A parse failure returns null, not the current time the Calendar started with, so
			// callers must check for null.
			c = null;
		}
		
		
		return c;
	}
	
	/**
	 * 计算两个时间间隔的天数
	 */
	public static int calcDaysNums(Calendar c1, Calendar c2) {
		// Milliseconds are integer-divided to whole seconds and then divided by 86400 to get
		// fractional days; for example, 36 hours apart gives 1.5, which is truncated to 1 below.
		double day = Math.abs(c1.getTimeInMillis() - c2.getTimeInMillis()) / 1000 / 86400d;
		
		int result ;
		// Under one day, the same day of month counts as 0 and a different one rounds up to 1; for
		// example, 23:00 to 02:00 the next day is 0.125 days but returns 1.
		if(day > 0d && day < 1d) {
			if(c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH))
				result = 0;
			else
				result = (int) Math.ceil(day);
		}else {
			result = (int)day;
		}
			
		return result;
	}

	/**
	 * 将时间转换为指定格式
	 * 
	 * @param strDate  时间数据  yyyy-MM-dd HH:mm:ss 
	 * @param format   目标格式
	 */
	 public static String dateSelf(String strDate, String format) {
		 // Stays empty when parsing or the target pattern fails, so callers get "" rather than an
		 // exception.
		 String sDate = "";
		 try {
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 SimpleDateFormat sdf2 = new SimpleDateFormat(format);
			 Date date;
			 date = sdf.parse(strDate);
			 sDate = sdf2.format(date);
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return sDate;
	 }
}
