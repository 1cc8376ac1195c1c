/*
 * Checks the string helpers' date parsing, word counting and integer parsing on sample inputs.
 */
package com.zalvoria.libsv1.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;

public class StrUtilTest {

	/**
	 * Uses a fixed pattern in Locale.US so the expected strings compare the same whatever the
	 * machine's default locale.
	 */
	private static String format(java.util.Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	@Test
	public void toDateReadsServerAndPickerStrings() {
		// Single-digit fields come back padded and missing seconds become 00. A date with no time
		// reads as midnight.
		assertEquals("2015-03-07 09:05:00", format(StrUtil.toDate("2015-3-7 9:5")));
		assertEquals("2016-12-01 00:00:00", format(StrUtil.toDate("2016-12-01")));
		// A login date stamped with fromDate is read back as such, to the second (however long the stamp takes).
		long before = System.currentTimeMillis() / 1000 * 1000;
		long stamped = StrUtil.toDate(StrUtil.fromDate(), null).getTime();
		// The lower bound was cut to whole seconds, so a stamp whose milliseconds were dropped
		// still falls inside the window.
		assertTrue(before <= stamped && stamped <= System.currentTimeMillis());
		// An out-of-range month and text that is no date at all both read as null.
		assertNull(StrUtil.toDate("2016-13-01"));
		assertNull(StrUtil.toDate("明天"));
	}

	@Test
	public void countsTwoAsciiCharactersAsOneWord() {
		// Worked count: two CJK characters count 2 and "ab" counts 1, for 3. "abc" gives 2, so an
		// odd leftover ASCII character rounds up.
		assertEquals(3, StrUtil.getCnWordsLength("作业ab"));
		assertEquals(2, StrUtil.getCnWordsLength("abc"));
		// Trailing letters make the whole value 0, while surrounding spaces are trimmed before
		// parsing.
		assertEquals(0, StrUtil.toInt("80a"));
		assertEquals(8080, StrUtil.toInt(" 8080 "));
	}
}
