package com.weibo.commercial.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable bean; serialVersionUID is fixed, so field changes must stay compatible with data
 * already stored.
 */
public class AppkeyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appkey;

    private List<String> subidList;

    /**
     * quota is a primitive long, so an unset value reads as 0.
     */
    private long quota;

    private String contract_id;

    /**
     * @return the appkey
     */
    public String getAppkey() {
        return appkey;
    }

    /**
     * @param appkey the appkey to set
     */
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    /**
     * @return the subidList
     */
    public List<String> getSubidList() {
        // Returns the stored list itself, so changes made by the caller show up in this object.
        return subidList;
    }

    /**
     * @param subidList the subidList to set
     */
    public void setSubidList(List<String> subidList) {
        this.subidList = subidList;
    }

    /**
     * @return the quota
     */
    public long getQuota() {
        return quota;
    }

    /**
     * @param quota the quota to set
     */
    public void setQuota(long quota) {
        this.quota = quota;
    }

    /**
     * @return the contract_id
     */
    public String getContract_id() {
        return contract_id;
    }

    /**
     * @param contract_id the contract_id to set
     */
    public void setContract_id(String contract_id) {
        this.contract_id = contract_id;
    }

}
