/*
 * The field initialisers read the device, app, user and network values once, when a record is
 * constructed. A record therefore keeps the values of its creation even if the connection or user
 * changes before it is sent. Only data_type and state have setters; subclasses such as the error
 * record's builder fill them in.
 */
package com.mirevio.pad.vo;

import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.NetworkUtil;

/**
 * Common part of every statistics record: its type and state, and the device, app, user and
 * network, read when the record is made. Serialised by its getters.
 */
public class ImgoBaseStatisticsData {
    private String data_type;
    private String state;
    private String uuid = AppInfoUtil.getUniqueId();
    private String model = AppInfoUtil.getModel();
    /**
     * Fixed for every record; there is no setter.
     */
    private String os_type = "android";
    private String os_version = AppInfoUtil.getSystemVersion();
    private String app_version = AppInfoUtil.getVersionName();
    private String user_id = AppInfoUtil.getUserId();
    /**
     * Read straight from NetworkUtil at construction, not from the PadApplication field that the
     * network monitor keeps current.
     */
    private String network = NetworkUtil.getNetworkType();

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUuid() {
        return uuid;
    }

    public String getModel() {
        return model;
    }

    public String getOs_type() {
        return os_type;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNetwork() {
        return network;
    }
}
