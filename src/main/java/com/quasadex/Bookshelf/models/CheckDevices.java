package com.quasadex.Bookshelf.models;

/**
 * The device a login is checked for: the same values as the check-devices form fields (username,
 * type, uuid, name).
 */
public class CheckDevices {

    private String udid;
    private String type;
    private String deviceId;
    private String model;

    public CheckDevices(String udid, String type, String deviceId, String model) {
        this.udid = udid;
        this.type = type;
        this.deviceId = deviceId;
        this.model = model;
    }
}
