/*
 * Captures System.out while three classes' main methods run and compares all of the output at
 * once. It expects today's date as yyyyMMdd, then 2, then an app_id update statement, each
 * followed by a newline.
 */
package com.weibo.commercial.utils;

import static org.junit.Assert.assertEquals;

import com.weibo.commercial.datasource.RightsDaoIml;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CommandLinesTest {
	@Test
	public void theMainsPrintTodayTheParsedResultAndTheAppIdSql() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DateUtils.main(new String[0]);
			JsonUtils.main(new String[0]);
			RightsDaoIml.main(new String[0]);
		} finally {
			// Restored in finally, so a main that throws does not leave later tests printing into
			// the buffer.
			System.setOut(out);
		}
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\n2\n"
				+ "update app_rights set app_id = 8 where api_name= '/search/statuses/limited'\n", printed.toString());
	}
}
