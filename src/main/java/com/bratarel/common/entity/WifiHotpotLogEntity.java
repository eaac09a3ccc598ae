/*
 * Carries one WiFi hotspot log record as a mutable, serializable bean: ids, SSID, password, MAC,
 * status, creation time, token, location, IP address and result, plus four network diagnostics.
 * Each getter and setter reads or writes one field directly with no checks, so any value,
 * including null strings, is stored exactly as given.
 */
package com.bratarel.common.entity;

import java.io.Serializable;

public class WifiHotpotLogEntity implements Serializable {
    
	/**
	 * Fixed so that serialized instances stay readable across class changes, as long as the fields
	 * still match.
	 */
	private static final long serialVersionUID = -9125012629375887548L;
	/**
	 * The record id is a string, while the WiFi and member ids below are plain ints that default
	 * to 0.
	 */
	String id;
    int wifiid;
    int memid;
    String ssid;
    String password;
    String mac;
    
    int status;// wifi状态
    
    String createtime;
    String token;
    String location;
    String ipAddress;//IP地址
    String result;
    
    /**
     * Unlike the fields above, which start as null or 0, these four start at -1 or an empty
     * string, so a value that was never set can be told apart from a measured one.
     */
    int networkId = -1; // WiFi网络ID
    String gatewayIp = ""; // 网关IP地址
    int access80Success = -1; // 是否能访问80端口，默认-1不明
    int ttlValue = -1; // ttl值, 默认-1不明
    
    /**
     * Static accessor for the serialization constant; it does not depend on any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
    public int getAccess80Success() {
        return access80Success;
    }


    
    public String getCreatetime() {
        return createtime;
    }
    
    public String getGatewayIp() {
        return gatewayIp;
    }
    
    public String getId() {
        return id;
    }
    
    public String getIpAddress() {
        return ipAddress;
    }
    
    public String getLocation() {
        return location;
    }
    
    public String getMac() {
        return mac;
    }
    
    public int getMemid() {
        return memid;
    }
    
    public int getNetworkId() {
        return networkId;
    }
    
    public String getPassword() {
        return password;
    }
    
    public String getResult() {
        return result;
    }
    
    public String getSsid() {
        return ssid;
    }
    
    
    
    public int getStatus() {
		return status;
	}



	public String getToken() {
        return token;
    }
    
    public int getTtlValue() {
        return ttlValue;
    }
    
    public int getWifiid() {
        return wifiid;
    }
    
    public void setAccess80Success(int access80Success) {
        this.access80Success = access80Success;
    }
    
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    
    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
    public void setMac(String mac) {
        this.mac = mac;
    }
    
    public void setMemid(int memid) {
        this.memid = memid;
    }
    
    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public void setResult(String result) {
        this.result = result;
    }
    
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
    
    
    
    public void setStatus(int status) {
		this.status = status;
	}



	public void setToken(String token) {
        this.token = token;
    }
    
    public void setTtlValue(int ttlValue) {
        this.ttlValue = ttlValue;
    }
    
    public void setWifiid(int wifiid) {
        this.wifiid = wifiid;
    }

    
    @Override
    public String toString() {
        // Lists all sixteen fields in declaration order; a null string field prints as the text
        // null.
        return "WifiHotpotLogEntity [id=" + id + ", wifiid=" + wifiid + ", memid=" + memid + ", ssid=" + ssid
                + ", password=" + password + ", mac=" + mac + ", status=" + status + ", createtime=" + createtime
                + ", token=" + token + ", location=" + location + ", ipAddress=" + ipAddress + ", result=" + result
                + ", networkId=" + networkId + ", gatewayIp=" + gatewayIp + ", access80Success=" + access80Success
                + ", ttlValue=" + ttlValue + "]";
    }
    
}
