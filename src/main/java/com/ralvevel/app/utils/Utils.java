/*
 * Static helpers that check a mobile-number pattern and convert or compare date-time strings. All
 * date work uses SimpleDateFormat instances with Locale.CHINA, created on each call. Parse
 * failures are printed rather than thrown, so callers get a fallback value instead of an
 * exception.
 */
package com.ralvevel.app.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	public Utils() {

	}

	/**
	 * 校验手机号码规则
	 */
	public static boolean isMobile(String mobile) {
		// Eleven digits in total: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
		// "13812345678" matches, while "12812345678" or any ten-digit string does not.
		String regExp = "^[1][34578][0-9]{9}$";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(mobile);
		return matcher.matches();
	}

	/**
	 * 格式化日期
	 */
	public static String parseWheelDate(String date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm",
				Locale.CHINA);
		try {
			Date d = sdf.parse(date);
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, the input comes back unchanged, so a caller cannot tell success from
		// failure by the result alone.
		return date;
	}

	/**
	 * 比较两个日期 目标日期大于源日期返回true,否则返回false
	 */
	public static boolean compareTime(String start, String end) {
		boolean flag = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Date startTime;
		Date endTime;
		try {
			startTime = df.parse(start);
			endTime = df.parse(end);

			// Only a strictly later end gives true. Equal times, or either string failing to
			// parse, leave the result false.
			if (endTime.getTime() > startTime.getTime())
				flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 当前日期大于目标日期，说明已过期 返回false 反之返回true
	 */
	public static boolean compareCurrentTime(String time) {
		boolean flag = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA);
		Date currentTime;
		Date targetTime;
		try {
			currentTime = new Date();
			targetTime = df.parse(time);

			// A target equal to now, or one that fails to parse, leaves the result false, the same
			// as an expired time.
			if (targetTime.getTime() > currentTime.getTime())
				flag = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

}
