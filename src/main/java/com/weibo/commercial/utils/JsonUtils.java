/*
 * Parses JSON with Jackson and the JsonWrapper helper. parseArgument and parseHeader read the
 * "args" and "headers" arrays of a rights arguments string into maps. parserStringToJsonNode reads
 * a whole string into a tree, and getStringListFromJsonNode collects the elements of a field's
 * array as trimmed strings. One ObjectMapper is shared by all calls.
 */
package com.weibo.commercial.utils;

import cn.sina.api.commons.util.ApiLogger;
import cn.sina.api.commons.util.JsonWrapper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtils {
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Blank input is replaced by an empty structure. An empty args array returns null rather than
	 * an empty map. Entries are keyed by arg_name, so a repeated name keeps the last element.
	 * Parse errors propagate to the caller.
	 */
	public static Map<String, JsonWrapper> parseArgument(String arguments) throws Exception {
		if (StringUtils.isBlank(arguments)) {
			arguments = "{\"headers\":[],\"args\":[]}";
		}
		JsonWrapper jsonWrapper = new JsonWrapper(arguments);
		JsonNode jsonNode = jsonWrapper.getNode("args").getRootNode();
		Iterator<JsonNode> iterator = jsonNode.getElements();
		if (iterator.hasNext()) {
			Map<String, JsonWrapper> map = new HashMap<String, JsonWrapper>();
			while (iterator.hasNext()) {
				JsonWrapper jw = new JsonWrapper(iterator.next());
				map.put(jw.get("arg_name"), jw);
			}
			return map;
		}
		return null;
	}

	// 解析header
	public static Map<String, String> parseHeader(String arguments) {
		if (StringUtils.isBlank(arguments)) {
			arguments = "{\"headers\":[],\"args\":[]}";
		}
		try {
			JsonWrapper jsonWrapper = new JsonWrapper(arguments);
			Map<String, String> headerMap = new HashMap<String, String>();
			JsonNode headerNode = jsonWrapper.getNode("headers").getRootNode();
			Iterator<JsonNode> headerIterator = headerNode.getElements();
			if (headerIterator.hasNext()) {
				while (headerIterator.hasNext()) {
					JsonWrapper jw = new JsonWrapper(headerIterator.next());
					headerMap.put(jw.get("name"), jw.get("value"));
				}
				return headerMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
		return null;

	}

	public static void main(String[] args) {
		String json = "[{\"id\":1718455577,\"result\":2}]";
		parse(json);
		parserStringToJsonNode("{\"id\":1718455577,\"result\":2}");
	}

	/**
	 * Drops anything after the last closing brace, so {"id":1}xyz is read as {"id":1}. Any
	 * failure, including a null input, is logged and gives null.
	 */
	public static JsonNode parserStringToJsonNode(String jsonStr) {
		JsonNode jsNode = null;
		try {
			if (!jsonStr.trim().endsWith("}")) {
				jsonStr = jsonStr.substring(0, jsonStr.lastIndexOf("}") + 1);
			}
			jsNode = objectMapper.readTree(jsonStr);
		} catch (Exception e) {
			ApiLogger.error(new StringBuilder(128).append("Error: when parse url, msg=").append(jsonStr), e);
			jsNode = null;
		}
		return jsNode;
	}

	/**
	 * Returns null for a null node or a blank field name, and an empty list when the field is
	 * absent. Otherwise each element's text is kept trimmed, and blank elements are skipped.
	 */
	public static List<String> getStringListFromJsonNode(JsonNode jsNode, String nodeValue) {
		if (jsNode == null) {
			return null;
		}
		if (StringUtils.isBlank(nodeValue)) {
			return null;
		}

		if (jsNode.getFieldValue(nodeValue) == null) {
			return Collections.emptyList();
		}

		List<String> results = new ArrayList<String>();
		Iterator<JsonNode> values = jsNode.getFieldValue(nodeValue).getElements();
		while (values.hasNext()) {
			String value = values.next().getValueAsText();
			if (value.trim().length() > 0) {
				try {
					// Encoded and decoded as UTF-8 alike, whatever the platform default charset.
					value = new String(value.getBytes("UTF-8"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					ApiLogger.error(new StringBuilder("utf-8 ERROR ").append(value).toString(), e);
				}
				results.add(value.trim());
			}
		}
		return results;
	}

	/**
	 * Prints the "result" field of each element of a top-level array; it is called from main, and
	 * errors are only printed.
	 */
	public static void parse(String jsonStr) {
		try {
			JsonWrapper jsonWrapper = new JsonWrapper(jsonStr);
			JsonNode headerNode = jsonWrapper.getRootNode();
			Iterator<JsonNode> headerIterator = headerNode.getElements();
			if (headerIterator.hasNext()) {
				while (headerIterator.hasNext()) {
					JsonWrapper jw = new JsonWrapper(headerIterator.next());
					System.out.println(jw.get("result"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
