/*
 * Serializable holder for one API call permission of an app, keyed by appkey and apiName, with
 * status, expiry, a per-uid limit, header and argument data. Java serialization goes through the
 * custom writeObject/readObject pair below, and the two must stay in step with each other.
 */
package com.weibo.commercial.bean;

import cn.sina.api.commons.util.JsonWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Date;
import java.util.Map;

/**
 * 调用权限
 */
public class AppRights implements Serializable {

    private static final long serialVersionUID = 1L;
    private long appkey;
    private String apiName;
    private int status;
    private long app_id;
    private Map<String, JsonWrapper> argument;
    private Date expire_time;
    private long uid_limit;
    private Map<String, String> header;
    private String arguments;

    public String getArguments() {
        return arguments;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }

    public long getApp_id() {
        return app_id;
    }

    public void setApp_id(long app_id) {
        this.app_id = app_id;
    }

    public Map<String, JsonWrapper> getArgument() {
        return argument;
    }

    public void setArgument(Map<String, JsonWrapper> argument) {
        this.argument = argument;
    }

    public Date getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(Date expire_time) {
        this.expire_time = expire_time;
    }

    public long getUid_limit() {
        return uid_limit;
    }

    public void setUid_limit(long uid_limit) {
        this.uid_limit = uid_limit;
    }

    public long getAppkey() {
        return appkey;
    }

    public void setAppkey(long appkey) {
        this.appkey = appkey;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Values are appended with no separator, so appkey 123, apiName "feed" and status 1 give
        // "123feed1".
        StringBuilder sbd = new StringBuilder();
        sbd.append(appkey);
        sbd.append(apiName);
        sbd.append(status);
        return sbd.toString();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // defaultWriteObject already writes every non-transient field, these three included; the
        // extra values after it are read back by readObject in exactly this order: long, object,
        // int.
        out.defaultWriteObject();
        // now write the additional object attribute
        out.writeLong(this.getAppkey());
        out.writeObject(this.getApiName());
        out.writeInt(this.getStatus());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Reads must mirror writeObject: default fields first, then long, String, int. A different
        // order or type would misread the stream or throw. The trailing values overwrite the ones
        // defaultReadObject just set.
        in.defaultReadObject();
        // now get the value of additional attribute
        this.appkey = in.readLong();
        this.apiName = (String) in.readObject();
        this.status = in.readInt();
    }

}
