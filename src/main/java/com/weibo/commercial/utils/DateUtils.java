/*
 * Formats the current date as an eight-digit yyyyMMdd string in the default time zone, and main
 * prints it.
 */
package com.weibo.commercial.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static String getCurrentdayTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return df.format(new Date());
	}

	public static void main(String[] args) {
		System.out.println(DateUtils.getCurrentdayTime());
	}
}
