/*
 * Runs the services end to end for one appkey and API name. It replaces the app's right with a
 * fresh one and reads it back with its parsed args and headers. It then checks the uid limit for
 * one uid and records one call against a limit of three when that limit allows it. Last, it bumps
 * the push total and prints it. All calls sit inside the try block, which closes the Spring
 * context when they end.
 */
package com.weibo.commercial;

import com.weibo.commercial.bean.AppRights;
import com.weibo.commercial.service.AdminService;
import com.weibo.commercial.service.CountService;
import com.weibo.commercial.service.RightsService;
import com.weibo.commercial.utils.InstanceFactory;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The README's example: wires commercial.xml and works through InstanceFactory on an appkey, an API name and a
 * uid given as arguments.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// The arguments are appkey, API name and uid in that order. A missing or non-numeric one
		// throws before any context is created.
		long appkey = Long.parseLong(args[0]);
		String apiName = args[1];
		long uid = Long.parseLong(args[2]);
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("commercial.xml")) {
			InstanceFactory factory = InstanceFactory.getInstanceFactory();
			AdminService admin = factory.getAdminService();
			RightsService rights = factory.getRightsService();
			CountService count = factory.getCountService();

			// delete first, so the example can be run again with the same arguments
			admin.delRightsForApp(appkey, apiName);
			AppRights right = new AppRights();
			right.setAppkey(appkey);
			right.setApiName(apiName);
			right.setStatus(1);
			right.setUid_limit(2);
			right.setArguments("{\"args\":[{\"arg_name\":\"count\",\"max\":20}],"
					+ "\"headers\":[{\"name\":\"X-Source\",\"value\":\"example\"}]}");
			admin.addRightsForApp(right);

			AppRights read = rights.selectForAppRights(appkey, apiName);
			System.out.println("right: status " + read.getStatus() + ", args " + read.getArgument().keySet()
					+ ", headers " + read.getHeader());
			System.out.println("uid " + uid + " passes the uid limit: "
					+ rights.appkeyUidLimited(appkey, uid, read.getUid_limit(), apiName));
			// The limit is passed as the string "3", matching the "of 3" printed below. When
			// checkCallTimeLimit returns false, the call is not counted.
			if (rights.checkCallTimeLimit(String.valueOf(appkey), apiName, "3")) {
				rights.incrCallTimes(String.valueOf(appkey), apiName, "3");
			}
			System.out.println("calls made: " + rights.getCallTimes(String.valueOf(appkey), apiName) + " of 3");
			System.out.println("quota: " + count.getQuota(String.valueOf(appkey)));
			count.incrTotalCount(String.valueOf(appkey), 1);
			System.out.println("push total: " + count.getUsedQuota(String.valueOf(appkey)));
		}
	}
}
