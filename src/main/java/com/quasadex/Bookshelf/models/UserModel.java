/*
 * One class serves both as the login reply (code, msg, jwt) and as the stored profile, and
 * SharedPrefs.getLocalUser hands it back whole. The two-argument constructor fills only the
 * credentials. Methods.checkIfCanRead walks subscriptions and Methods.checkIfBundle walks bundles,
 * so these lists decide what the user may read.
 */
package com.quasadex.Bookshelf.models;

import java.io.Serializable;
import java.util.List;

/**
 * The user as the login and club servers send it. Gson keys are the field names: code, msg, id,
 * mobile, username, password, jwt, secret, couponInfo, validCode, couponValid, usernameMobile,
 * isBindMobile, isBindPassword, isBindWX, firstname, province, city, address, phoneNumber,
 * subscriptions and bundles. A code of "200" means the login call succeeded.
 */
public class UserModel implements Serializable {

    /**
     * A String here while BindMobile and VerCode use an int code, so compare with "200", not 200.
     */
    private String code;
    private String msg;
    private String id;
    private String mobile;
    private String username;
    private String password;
    /**
     * Getter but no setter: jwt comes only from a server reply.
     */
    private String jwt;
    private String secret;
    private String couponInfo;
    private String validCode;
    private boolean couponValid;
    private boolean usernameMobile;
    /**
     * The bind flags are ints as the server sends them; only isBindWX can be changed locally.
     */
    private int isBindMobile;
    private int isBindPassword;
    private int isBindWX;
    /**
     * These four default to empty strings, so their getters return "" rather than null when the
     * reply lacks the key; an explicit JSON null still sets them to null.
     */
    private String firstname = "";
    private String province = "";
    private String city = "";
    private String address = "";
    /**
     * A long, kept apart from the String mobile, so it cannot hold a leading zero or a plus sign.
     */
    private long phoneNumber;
    /**
     * Both lists are null until a reply sets them; checkIfCanRead and checkIfBundle check for null
     * before walking them.
     */
    private List<SubscriptionModel> subscriptions;
    private List<PurchasedBundleModel> bundles;

    public UserModel() {

    }

    /**
     * Sets only the credentials; code, jwt and both lists stay null.
     */
    public UserModel(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getJwt() {
        return jwt;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(String couponInfo) {
        this.couponInfo = couponInfo;
    }

    public String getValidCode() {
        return validCode;
    }

    public void setValidCode(String validCode) {
        this.validCode = validCode;
    }

    public void setCouponValid(boolean couponValid) {
        this.couponValid = couponValid;
    }

    public void setUsernameMobile(boolean usernameMobile) {
        this.usernameMobile = usernameMobile;
    }

    public int getIsBindMobile() {
        return isBindMobile;
    }

    public int getIsBindPassword() {
        return isBindPassword;
    }

    public int getIsBindWX() {
        return isBindWX;
    }

    public void setIsBindWX(int isBindWX) {
        this.isBindWX = isBindWX;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public List<SubscriptionModel> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(List<SubscriptionModel> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public List<PurchasedBundleModel> getBundles() {
        return bundles;
    }
}
