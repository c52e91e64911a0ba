/*
 * Holds the settings read by NotifyService: the queue clients, the subscribe key passed to each
 * client get, and the read-thread count per client. When init runs, it resolves the local host
 * address and looks the key up in the static address-to-key table. That lookup overwrites any key
 * set earlier through setSubcribeKey.
 */
package com.weibo.commercial.service;

import cn.sina.api.commons.cache.driver.VikaCacheClient;
import cn.sina.api.commons.util.ApiLogger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 注意修改 spring 配置
 * mcqClients 为mcq client list
 * subscribeKey 为订阅的key，用于mcq 客户端get
 */
public class AlterNotify {
	private List<VikaCacheClient> mcqClients;

	private static Map<String,String> subscribeKeyMap = new HashMap<String,String>();
	static {
		subscribeKeyMap.put("10.75.24.87", "wb_subinfo#11");
		subscribeKeyMap.put("10.75.24.88", "wb_subinfo#12");
		subscribeKeyMap.put("10.75.0.103", "wb_subinfo");
	}
		
	//订阅 的key
	private String subcribeKey;
	
	public void init() {
		InetAddress addr = null;
		// The key stays empty when the local host can't be resolved. A resolved address missing
		// from the table sets it to null.
		subcribeKey = "";
		String ip = "";
		try {
			addr = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			ApiLogger.warn("init alter notify: get local host error.");
		}

		if (addr != null) {
			ip = addr.getHostAddress();
			subcribeKey = subscribeKeyMap.get(ip);
		}
		ApiLogger.info("init alter notify: local ip = "+ip+" , subscribeKey = " + subcribeKey);
	}

	public void setMcqClients(List<VikaCacheClient> mcqClients) {
		this.mcqClients = mcqClients;
	}


	public void setSubcribeKey(String subcribeKey) {
		this.subcribeKey = subcribeKey;
	}
	/**
	 * Fixed at 1, since this class has no setter for it.
	 */
	private int readThreadCountEachMcq = 1;

	public List<VikaCacheClient> getMcqClients() {
		return mcqClients;
	}

	public int getReadThreadCountEachMcq() {
		return readThreadCountEachMcq;
	}

	public String getSubcribeKey() {
		return subcribeKey;
	}

}
