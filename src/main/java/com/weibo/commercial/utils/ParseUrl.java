/*
 * Fetches a URL with a plain HTTP GET and returns the body decoded as UTF-8, logging a warning and
 * returning null on a non-200 status or an I/O error.
 */
package com.weibo.commercial.utils;

import cn.sina.api.commons.util.ApiLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ParseUrl {
	/**
	 * The body of an HTTP GET on url as UTF-8 text, or null when the request fails.
	 */
	public static String getDataFromUrl(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 3000 ms, so a server that never answers cannot block the caller
			// indefinitely.
			con.setConnectTimeout(3000);
			con.setReadTimeout(3000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				ApiLogger.warn("get " + url + " answered " + con.getResponseCode());
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			ApiLogger.warn("get " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			// Runs on the early null returns as well, so the connection is released on each path
			// once it was opened.
			if (con != null)
				con.disconnect();
		}
	}
}
