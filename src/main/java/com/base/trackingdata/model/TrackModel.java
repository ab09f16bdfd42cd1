/*
 * Holds the data for one tracked event as a serializable bean. String fields start as empty
 * strings, the three maps start as null, isForce starts false and isWrite starts true. Getters and
 * setters pass the map objects themselves, so a caller that changes a map after setting it also
 * changes this model.
 */
package com.base.trackingdata.model;

import java.io.Serializable;
import java.util.Map;

public class TrackModel implements Serializable {

    /**
     * Because the string fields start as "" rather than null, an unset value reads as an empty
     * string unless a setter was given null.
     */
    private String type = "";
    private String title = "";
    private String url = "";
    private String page_name = "";
    private String event_id = "";
    private String model_name="";
    /**
     * Starts false and changes only through setForce.
     */
    private boolean isForce;
    /**
     * Starts true, unlike isForce, so a model is marked for writing unless setWrite(false) is
     * called.
     */
    private boolean isWrite=true;
    private String trackType="";
    private String logLevel="";
    /**
     * This map and the two below have no default, so they stay null until set and readers must
     * check before iterating. Serializing a model works only if the maps assigned to it are
     * serializable implementations.
     */
    private Map<String, String> commonDeviceInfo;
    private Map<String, String> allSystemDeviceInfo;
    private Map<String, String> extension;


    public Map<String, String> getCommonDeviceInfo() {
        return commonDeviceInfo;
    }

    public void setCommonDeviceInfo(Map<String, String> commonDeviceInfo) {
        this.commonDeviceInfo = commonDeviceInfo;
    }

    public Map<String, String> getAllSystemDeviceInfo() {
        return allSystemDeviceInfo;
    }

    public void setAllSystemDeviceInfo(Map<String, String> allSystemDeviceInfo) {
        this.allSystemDeviceInfo = allSystemDeviceInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }


    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public boolean isWrite() {
        return isWrite;
    }

    public void setWrite(boolean write) {
        isWrite = write;
    }
}
