/*
 * Holds one statically created instance that hands out four service references through getters and
 * takes them in through Spring-annotated setters. getInstanceFactory returns the object built when
 * the class loads. Its getters return null until the setters are called on that same object. The
 * application context is stored from setApplicationContext.
 */
package com.weibo.commercial.utils;

import com.weibo.commercial.service.AdminService;
import com.weibo.commercial.service.CountService;
import com.weibo.commercial.service.NotifyService;
import com.weibo.commercial.service.RightsService;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public final class InstanceFactory implements InitializingBean, ApplicationContextAware {
	/**
	 * Created once when the class loads, and the private constructor stops other classes from
	 * calling new.
	 */
	private static InstanceFactory instanceFactory = new InstanceFactory();
	private ApplicationContext applicationContext;
	private RightsService rightsService;
	private AdminService adminService;
	private CountService countService;
	private NotifyService notifyService;
	public RightsService getRightsService() {
		return rightsService;
	}

	public AdminService getAdminService() {
		return adminService;
	}
	public CountService getCountService() {
		return countService;
	}
	public NotifyService getNotifyService() {
		return notifyService;
	}
	@Required
	@Autowired
	public void setRightsService(RightsService rightsService) {
		this.rightsService = rightsService;
	}
	
	@Autowired
	public void setAdminService(AdminService adminService) {
		this.adminService = adminService;
	}

	@Required
	@Autowired
	public void setCountService(CountService countService) {
		this.countService = countService;
	}
	
	@Required
	@Autowired
	public void setNotifyService(NotifyService notifyService) {
		this.notifyService = notifyService;
	}

	public static InstanceFactory getInstanceFactory() {
		return instanceFactory;
	}

	private InstanceFactory() {
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
	}

}
