/*
 * Signs in to a SOAP service through BaseWebService and keeps the session token it returns. login
 * sends the user name, an RSA-encrypted password and device fields, signed with the app private
 * key, and stores the data field of an OK reply as the token. logout and updateDevice need that
 * token; a successful logout clears it. Each call stores its parsed WSResponse, so
 * getResponseStatus and getResponseDescription report the latest outcome. Keys, user name and
 * password are read from string resources on first use and cached in static fields.
 */
package com.melrilin.lib.webservice;

import android.content.Context;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.security.RSAUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

public class SoftwareWebService extends BaseWebService {
	private final static String WS_URL = "http://192.168.0.4/softwares/app-service.php";
	private final static String WS_NAMESPACE = "http://soap-service.example/services/";
	/**
	 * These static caches are shared by every instance and are never reloaded once set, even when
	 * a different Context is used.
	 */
	private static PrivateKey appPrivateKey = null;
	private static PublicKey serverPublicKey = null;
	private static String userName = null;
	private static String password = null;
	
	protected Context context;
	/**
	 * Non-null only while logged in: set by login and cleared by a successful logout.
	 */
	protected String token;
	/**
	 * Result of the latest call, or null before any call or when the call returned nothing.
	 */
	protected WSResponse response;
	
	public SoftwareWebService(Context context) {
		super(WS_NAMESPACE, WS_URL);
		this.context = context;
	}
	
	public SoftwareWebService(Context context, String namespace, String url) {
		super(namespace, url);
		this.context = context;
	}
	
	public boolean isLogin() {
		return (token != null);
	}
	
	/**
	 * An existing session is logged out first, whatever the outcome of that logout. Returns the
	 * new token, or null on failure; getResponseStatus then gives the reason.
	 */
	public String login() {		
		if (token != null) {
			logout();
		}
		token = null;
		response = null;
		
		WsParams params = new WsParams();
		params.add("username", getUserName());
		params.add("password", getPasswordEncrypted());
		params.add("appid", context.getPackageName());
		params.add("os", "Android");
		params.add("deviceid", DeviceInfo.getDeviceId(context));
		// Added last because createLoginSignature reads the other fields back from params by name.
		params.add("signature", createLoginSignature(params));
		
		Object obj = callMethodEx("login", params);
		response = parseResponse(obj);
		if (response != null) {
			if (response.getStatus() == WSResponse.STATUS_OK) {
				// An OK reply without a data field leaves token null, so isLogin stays false.
				token = response.getData();
			} else {
				LogUtils.logError("MelriLin Service: " + response.getStatus() + " - " + response.getDescription());
			}
		} else {
			LogUtils.logError("MelriLin Service: Unable to login");
		}
		
		return token;
	}
	
	/**
	 * Returns false without calling the server when not logged in. A failed call keeps the token,
	 * so logout can be tried again.
	 */
	public boolean logout() {
		boolean ret = false;
		response = null;
		if (token == null) {
			LogUtils.logError("MelriLin Service: Please login before logout");
			ret = false;
		} else {
			WsParams params = new WsParams();
			params.add("token", token);
			params.add("appid", context.getPackageName());
			params.add("os", "Android");
			params.add("deviceid", DeviceInfo.getDeviceId(context));
			params.add("signature", createLogoutSignature(params));
			
			Object obj = callMethodEx("logout", params);
			response = parseResponse(obj);
			if (response != null) {
				if (response.getStatus() == WSResponse.STATUS_OK) {
					ret = true;
					token = null;
				} else {
					LogUtils.logError("MelriLin Service: Error when logout");
				}
			} else {
				LogUtils.logError("MelriLin Service: Unable to logout");
			}
		}
		return ret;
	}
	
	/**
	 * Sends device details with the session token. The signature covers every field listed in
	 * createUpdateDeviceSignature, which leaves out imei.
	 */
	public boolean updateDevice() {
		boolean ret = false;
		response = null;
		if (token == null) {
			LogUtils.logError("MelriLin Service: Please login to use this function.");
			ret = false;
		} else {
			WsParams params = new WsParams();
			params.add("token", token);
			params.add("appid", context.getPackageName());
			params.add("os", "Android");
			params.add("deviceid", DeviceInfo.getDeviceId(context));
			params.add("name", DeviceInfo.getDeviceName());
			params.add("model", DeviceInfo.getDeviceModel());
			params.add("imei", DeviceInfo.getImei(context));
			params.add("manufacturer", DeviceInfo.getManafacturer());
			params.add("osVersion", DeviceInfo.getOsVersion());
			params.add("macAddress", DeviceInfo.getMacAddress(context));
			params.add("brand", DeviceInfo.getBrand());
			params.add("signature", createUpdateDeviceSignature(params));		
			
			Object obj = callMethodEx("updateDevice", params);
			response = parseResponse(obj);
			if (response != null) {
				if (response.getStatus() == WSResponse.STATUS_OK) {
					ret = true;
				} else {
					LogUtils.logError("MelriLin Service: Error when update device information.");
				}
			} else {
				LogUtils.logError("MelriLin Service: Unable to update device information.");
			}
		}
		return ret;
	}

	public int getResponseStatus() {
		// With no stored response this gives STATUS_NO_RESPONSE (800) rather than a server code.
		return (response == null)? WSResponse.STATUS_NO_RESPONSE : response.getStatus();
	}
	
	public String getResponseDescription() {
		return (response == null)? "No response" : response.getDescription();
	}
	
	/**
	 * Values are joined with '#' in this fixed order, e.g. "u#p#app#Android#dev", and signed with
	 * the app private key. A key that is absent contributes an empty string.
	 */
	private String createLoginSignature(WsParams params) {
		String data = 
				params.getValue("username") + "#" +
				params.getValue("password") + "#" +
				params.getValue("appid") + "#" +
				params.getValue("os") + "#" +
				params.getValue("deviceid");
		return RSAUtils.createSignature(getAppPrivateKey(), data);
	}
	
	private String createLogoutSignature(WsParams params) {
		String data = 
				params.getValue("token") + "#" +
				params.getValue("appid") + "#" +
				params.getValue("os") + "#" +
				params.getValue("deviceid");
		return RSAUtils.createSignature(getAppPrivateKey(), data);
	}
	
	private String createUpdateDeviceSignature(WsParams params) {
		String data = 
				params.getValue("token") + "#" +
				params.getValue("appid") + "#" +
				params.getValue("os") + "#" +
				params.getValue("deviceid") + "#" +
				params.getValue("name") + "#" +
				params.getValue("model") + "#" +
				params.getValue("manufacturer") + "#" +
				params.getValue("osVersion") + "#" +
				params.getValue("macAddress") + "#" +
				params.getValue("brand");
		return RSAUtils.createSignature(getAppPrivateKey(), data);
	}
		
	private PrivateKey getAppPrivateKey() {
		if (appPrivateKey == null) {
			// The resource is looked up by name at run time and parsed by RSAUtils.loadPrivateKey.
			String strAppPrivateKey = context.getString(AppUtils.getStringResourceID(context, "app_ws_private_key"));
			appPrivateKey = RSAUtils.loadPrivateKey(strAppPrivateKey);
		}
		return appPrivateKey;
	}
	
	private PublicKey getServerPublicKey() {
		if (serverPublicKey == null) {
			String strServerPublicKey = context.getString(AppUtils.getStringResourceID(context, "server_ws_public_key"));
			serverPublicKey = RSAUtils.loadPublicKey(strServerPublicKey);
		}
		return serverPublicKey;
	}
	
	private String getUserName() {
		if (userName == null) {
			userName = context.getString(AppUtils.getStringResourceID(context, "app_ws_username"));
		}
		return userName;
	}
	
	private String getPassword() {
		if (password == null) {
			password = context.getString(AppUtils.getStringResourceID(context, "app_ws_password"));
			// The resource holds the password encrypted; it is decrypted once with the app private
			// key and the plain text is cached.
			password = RSAUtils.decrypt(getAppPrivateKey(), password);
		}
		return password;
	}
	
	private String getPasswordEncrypted() {
		String encryptText = null;
		
		// Example: package a.b, password p and time 1000 give "a.b[p]1000" before encryption. The
		// millisecond time makes each result differ.
		String data = context.getPackageName() + "[" + getPassword() + "]" + getTickCount();
		encryptText = RSAUtils.encrypt(getServerPublicKey(), data);
		// Line breaks are stripped from the encrypted text before it goes into the SOAP request.
		encryptText = encryptText.replace("\n", "");
		
		return encryptText;
	}	
	
	/**
	 * Milliseconds since the epoch, from the wall clock.
	 */
	private long getTickCount() {
		Date date = new Date();
		return date.getTime();
	}
}
