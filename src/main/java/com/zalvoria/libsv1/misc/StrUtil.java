/*
 * Parses loosely written dates into Date, formats the current time, converts text to int with 0 as
 * the fallback, and counts text length in Chinese characters. Loose date parsing depends on toInt
 * turning the absent hour, minute and second groups into 0.
 */
package com.zalvoria.libsv1.misc;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具：日期、数字、字数
 */
public class StrUtil
{
	private static final String		DEFAULT_DATE_FORMAT	= "yyyy-MM-dd HH:mm:ss";
	/** 年月日[时分[秒]]，分隔符不限，月日时分秒可以是一位数，如“2015-3-7 9:5” */
	private static final Pattern	DATE_PATTERN		= Pattern
																.compile("^\\s*(\\d{4})\\D+(\\d{1,2})\\D+(\\d{1,2})(?:\\D+(\\d{1,2})\\D+(\\d{1,2})(?:\\D+(\\d{1,2}))?)?");

	/** 解析日期字符串（格式宽松），无法解析时返回null */
	public static Date toDate(String str)
	{
		return toDate(str, null);
	}

	/** 按format解析日期字符串，format为空时按宽松的默认格式解析；无法解析时返回null */
	public static Date toDate(String str, String format)
	{
		if (TextUtils.isEmpty(str))
		{
			return null;
		}
		if (!TextUtils.isEmpty(format))
		{
			try
			{
				return new SimpleDateFormat(format, Locale.US).parse(str.trim());
			}
			catch (Throwable e)
			{
				return null;
			}
		}
		Matcher m = DATE_PATTERN.matcher(str);
		if (!m.find())
		{
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time, milliseconds included, so only the parsed fields count.
		calendar.clear();
		calendar.setLenient(false);
		// For "2015-3-7 9:5" the groups are 2015, 3, 7, 9, 5 and null, giving 7 March 2015
		// 09:05:00. Calendar counts months from 0, hence the -1.
		calendar.set(toInt(m.group(1)), toInt(m.group(2)) - 1, toInt(m.group(3)), toInt(m.group(4)), toInt(m.group(5)),
				toInt(m.group(6)));
		try
		{
			return calendar.getTime();
		}
		catch (IllegalArgumentException e)
		{
			// A field out of range, such as month 13.
			return null;
		}
	}

	/** 当前时间，格式“yyyy-MM-dd HH:mm:ss” */
	public static String fromDate()
	{
		return new SimpleDateFormat(DEFAULT_DATE_FORMAT, Locale.US).format(new Date());
	}

	/** 转换为整数，空串或无法转换时返回0 */
	public static int toInt(String str)
	{
		if (str == null)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(str.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** 按中文字数计算长度：一个汉字（非ASCII字符）算1个字，两个ASCII字符算1个字，不足1个字的按1个字算 */
	public static int getCnWordsLength(String str)
	{
		if (str == null)
		{
			return 0;
		}
		int halfWords = 0;
		for (int i = 0; i < str.length(); i++)
		{
			halfWords += (str.charAt(i) < 128) ? 1 : 2;
		}
		// Half characters round up: "ab中" gives 1+1+2=4, so 2, and "abc" gives 3, also 2.
		return (halfWords + 1) / 2;
	}
}
