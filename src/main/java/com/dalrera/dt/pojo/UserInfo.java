/*
 * Holds the signed-in user's fields as strings, either built from a saved key-value map or
 * restored from a Parcel so it can travel as an Intent extra. The map constructor turns each value
 * into text and puts an empty string where a key is missing, while the no-argument constructor
 * leaves every field null until setters run. Parcel reading and writing must use the same field
 * order, which here is the order of the field declarations.
 */
package com.dalrera.dt.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * 当前登录用户，字段名与 UserService 保存的键一致
 */
public class UserInfo implements Parcelable {
    private String userId;
    private String userName;
    private String realName;
    private String addr;
    private String code;
    private String pwd;
    private String tel;
    private String img;
    private String carrierStatus;
    private String isPrivate;
    private String validateKey;
    private String token;
    private String isVIP;
    private String type;
    private String pendingType;

    /**
     * Leaves every field null, so code reading from such an object must cope with null, unlike
     * objects built from a map.
     */
    public UserInfo() {
    }

    /**
     * Keys are read exactly as written here; for instance the user id comes from "userid" in lower
     * case, and a key spelled any other way gives an empty string.
     */
    public UserInfo(Map<String, ?> map) {
        userId = get(map, "userid");
        userName = get(map, "userName");
        realName = get(map, "realName");
        addr = get(map, "addr");
        code = get(map, "code");
        pwd = get(map, "pwd");
        tel = get(map, "tel");
        img = get(map, "img");
        carrierStatus = get(map, "carrierStatus");
        isPrivate = get(map, "isPrivate");
        validateKey = get(map, "validateKey");
        token = get(map, "token");
        isVIP = get(map, "isVIP");
        type = get(map, "type");
        pendingType = get(map, "pendingType");
    }

    /**
     * A missing key or a null value becomes an empty string, and any other value goes through
     * toString, so a stored Integer 10001 comes back as "10001".
     */
    private static String get(Map<String, ?> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Adding or moving a
     * field in one method without the other shifts every later value into the wrong field.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        userName = in.readString();
        realName = in.readString();
        addr = in.readString();
        code = in.readString();
        pwd = in.readString();
        tel = in.readString();
        img = in.readString();
        carrierStatus = in.readString();
        isPrivate = in.readString();
        validateKey = in.readString();
        token = in.readString();
        isVIP = in.readString();
        type = in.readString();
        pendingType = in.readString();
    }

    /**
     * Parcel strings may be null, so a user made with the no-argument constructor still
     * round-trips, with its nulls restored as nulls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(realName);
        dest.writeString(addr);
        dest.writeString(code);
        dest.writeString(pwd);
        dest.writeString(tel);
        dest.writeString(img);
        dest.writeString(carrierStatus);
        dest.writeString(isPrivate);
        dest.writeString(validateKey);
        dest.writeString(token);
        dest.writeString(isVIP);
        dest.writeString(type);
        dest.writeString(pendingType);
    }

    /**
     * Returns zero because only strings are written and no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by name to rebuild a UserInfo from a Parcel, as when a screen
     * reads the user from its "user" extra, so it must keep this name and stay static.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** 实名认证的真实姓名 */
    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /** 身份证地址 */
    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * There is no setter for the password, so it changes only through the map or Parcel
     * constructors.
     */
    public String getPwd() {
        return pwd;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCarrierStatus() {
        return carrierStatus;
    }

    public void setCarrierStatus(String carrierStatus) {
        this.carrierStatus = carrierStatus;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getValidateKey() {
        return validateKey;
    }

    public void setValidateKey(String validateKey) {
        this.validateKey = validateKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Like the password, this value is set only by the constructors.
     */
    public String getPendingType() {
        return pendingType;
    }
}
