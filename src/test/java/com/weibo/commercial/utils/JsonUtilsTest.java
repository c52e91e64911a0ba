/*
 * Checks JsonUtils on an arguments string whose args are keyed by arg_name and whose headers are
 * keyed by name. It also checks blank input, which gives null maps, and string lists read from a
 * field.
 */
package com.weibo.commercial.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sina.api.commons.util.JsonWrapper;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class JsonUtilsTest {
	private static final String ARGUMENTS = "{\"args\":[{\"arg_name\":\"count\",\"max\":20}],"
			+ "\"headers\":[{\"name\":\"X-Source\",\"value\":\"open\"}]}";

	@Test
	public void parsesArgsByNameAndHeadersByName() throws Exception {
		Map<String, JsonWrapper> args = JsonUtils.parseArgument(ARGUMENTS);
		assertEquals(1, args.size());
		// The number 20 comes back as the text "20" through JsonWrapper.get.
		assertEquals("20", args.get("count").get("max"));
		assertEquals("open", JsonUtils.parseHeader(ARGUMENTS).get("X-Source"));
	}

	@Test
	public void blankArgumentsGiveNoArgsAndNoHeaders() throws Exception {
		assertNull(JsonUtils.parseArgument(" "));
		assertNull(JsonUtils.parseHeader(null));
	}

	@Test
	public void stringListIsEmptyForAMissingFieldAndDropsBlankValues() {
		assertTrue(JsonUtils.getStringListFromJsonNode(JsonUtils.parserStringToJsonNode("{\"a\":1}"), "subid").isEmpty());
		// The blank entry is dropped, and " s2 " comes back trimmed as "s2".
		assertEquals(Arrays.asList("s1", "s2"), JsonUtils.getStringListFromJsonNode(
				JsonUtils.parserStringToJsonNode("{\"subid\":[\"s1\",\" \",\" s2 \"]}"), "subid"));
	}
}
