/*
 * Starts background readers that poll message queues and refresh the shared appkey cache in
 * CountServiceIml. When run executes, it creates readThreadCountEachMcq daemon threads for each
 * client held by AlterNotify, then returns. Each reader calls get with the subscribe key and
 * parses the JSON. For type "appkey" it rebuilds an AppkeyInfo from the "info" object and puts it
 * into the cache. Readers sleep 100 ms after every poll, whether or not a message came.
 */
package com.weibo.commercial.service;

import cn.sina.api.commons.cache.driver.VikaCacheClient;
import cn.sina.api.commons.util.ApiLogger;
import cn.sina.api.commons.util.JsonUtil;

import com.weibo.commercial.bean.AppkeyInfo;
import com.weibo.commercial.utils.JsonUtils;

import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.codehaus.jackson.JsonNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;

//监听 多个mcq消息，根据消息修改 appinfo appkeyinfo的缓存
@Service("notifyService")
public class NotifyService extends Thread {
//线程数
	private int readThreadCountEachMcq = 1;
	private AlterNotify notify;

	@Autowired
	@Required
	@Resource(name = "notify")
	public void setNotify(AlterNotify notify) {
		this.notify = notify;
	}

	/**
	 * Shared across all clients, so every reader thread gets a unique name such as thread_1_mq_
	 * followed by the port.
	 */
	private AtomicLong processorId = new AtomicLong();

	public void run() {
		ApiLogger.warn(" debug subcribeKey:" +notify.getSubcribeKey());	
		if (notify.getMcqClients() != null) {
			for (VikaCacheClient mcqr : notify.getMcqClients()) {
				int i = 0;
				// With a count of 1 the body runs once: i goes from 0 to 1, and the next check, 1
				// < 1, fails.
				while (i++ < readThreadCountEachMcq) {
					Thread t = createReadThread(mcqr);
					t.start();
				}
			}
			
		}

	}

	protected Thread createReadThread(final VikaCacheClient mqr) {
		Thread t = new Thread("thread_"
				+ (processorId.addAndGet(1)) + "_mq_"
				+ mqr.getServerPort()) {
			public void run() {
				readFromMq(mqr);
			}
		};
		// Daemon threads, so the endless readers don't keep the JVM alive.
		t.setDaemon(true);
		return t;
	}

	private void readFromMq(VikaCacheClient mcqClient) {
		Object msg = null;
		while (true) {
			if (mcqClient != null) {
				// The key is read on every poll, so a key changed on notify applies to the next
				// get.
				msg = mcqClient.get(notify.getSubcribeKey());
				if (msg != null) {
					// A message without "type" or "info" throws here; it is logged and skipped, and
					// the reader goes on to the next one.
					try {
						JsonNode jsonNode = JsonUtils.parserStringToJsonNode((String)msg);
						String type = jsonNode.getFieldValue("type").getValueAsText();
						String altermsg = jsonNode.getFieldValue("info").toString();
						ApiLogger.info("alter message is " + altermsg);
						if("appkey".equals(type))
						{
							updateAppkeyInfo(altermsg);
						}
					} catch (RuntimeException e) {
						ApiLogger.error("alter message dropped: " + msg, e);
					}
				}
			}
			try {
				// Sleeping after every poll caps each reader at about ten messages a second.
				sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is printed and the loop goes on, so a reader never leaves this
				// loop.
				e.printStackTrace();
			}
		}
	}

	private void updateAppkeyInfo(String msg){
		AppkeyInfo appkeyInfo = new AppkeyInfo();
		JsonNode jsNode = JsonUtils.parserStringToJsonNode(msg);
		// A message without "appkey" throws a NullPointerException here, which readFromMq logs
		// before moving on.
		String appkey = jsNode.getFieldValue("appkey").getValueAsText();
		appkeyInfo.setAppkey(appkey);
		appkeyInfo.setQuota(JsonUtil.getJsonLongValue(jsNode.getFieldValue("quota"), -1L));
		appkeyInfo.setSubidList(JsonUtils.getStringListFromJsonNode(jsNode, "subid"));
		// Unlike saveAppkeyInfo, this path sets no contract_id on the entry that replaces the
		// cached one.
		CountServiceIml.appkeyInfoCache.put(appkey, appkeyInfo);
	}

}
