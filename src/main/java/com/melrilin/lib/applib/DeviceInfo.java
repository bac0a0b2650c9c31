/*
 * Reads device, build and identifier values from android.os.Build, system services and content
 * providers, and builds device identifiers from them. getDeviceId and getOldDeviceId build two
 * identifier formats, and isValidDeviceId accepts a string matching either of them or the raw
 * Bluetooth address. Identifier lookups log failures through LogUtils and return null rather than
 * throw.
 */
package com.melrilin.lib.applib;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Class that contain device information/statistic
 *
 */
public class DeviceInfo {
	/*
	 * OS
	 */
	public static String getOsVersion() {
		return System.getProperty("os.version");
	}

	public static String getOsReleaseVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/*
	 * Device
	 */
	public static String getDevice() {
		return android.os.Build.DEVICE;
	}

	public static String getModel() {
		return android.os.Build.MODEL;
	}

	public static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	/**
	 * Returns the model alone, upper-cased, when it already starts with the manufacturer;
	 * otherwise returns the upper-cased manufacturer, a space and the model as is. For example,
	 * "Xyz" and "Xyz 1" give "XYZ 1", while "Xyz" and "A1" give "XYZ A1". The prefix test is
	 * case-sensitive.
	 */
	public static String getDeviceName() {
		String manufacturer = getManafacturer();
		String model = getModel();
		if (model.startsWith(manufacturer))
			return model.toUpperCase();
		else
			return (new StringBuilder(String.valueOf(manufacturer.toUpperCase()))).append(" ").append(model).toString();
	}

	public static String getBrand() {
		return android.os.Build.BRAND;
	}

	public static String getDisplay() {
		return android.os.Build.DISPLAY;
	}

	public static String getCpuAbi() {
		return android.os.Build.CPU_ABI;
	}

	public static String getCpuAbi2() {
		return android.os.Build.CPU_ABI2;
	}

	public static String getHardware() {
		return android.os.Build.HARDWARE;
	}

	public static String getId() {
		return android.os.Build.ID;
	}

	public static String getManafacturer() {
		return android.os.Build.MANUFACTURER;
	}

	@SuppressLint("NewApi")
	public static String getSerial() {
		return android.os.Build.SERIAL;
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/*
	 * Id
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getImei(Context context) {
		// Returns null if the telephony service is absent or the call throws.
		try {
            TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mngr != null) {
            	return mngr.getDeviceId();
            }
		} catch(Exception e) {
			LogUtils.logError("Unable to get IMEI", e);
		}
		return null;
	}

	public static String getMacAddress(Context context) {
		String macAddress = null;
		// A missing service or any exception is logged and leaves the result null.
		try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
			if (wInfo != null) {
				macAddress = wInfo.getMacAddress();
			}
		} catch (Exception e) {
			LogUtils.logError("Unable to get MAC Address", e);
		}
		return macAddress;
	}

	public static String getBluetoothAddress(Context context) {
		// Returns null on devices without a Bluetooth adapter or if the call throws.
		try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                return bluetoothAdapter.getAddress();
            }
		} catch (Exception e) {
			LogUtils.logError("Unable to get Bluetooth Address", e);
		}
		return null;
	}

	public static String getGsfAndroidId(Context context) {
		Cursor c = null;
		try {
	        // Queries the gservices content provider with "android_id" as the selection argument
	        // and needs at least two columns in the first row.
	        Uri URI = Uri.parse("content://com.google.android.gsf.gservices");
	        String ID_KEY = "android_id";
	        String[] params = { ID_KEY };
	        c = context.getContentResolver().query(URI, null, null, params, null);
	        if (!c.moveToFirst() || c.getColumnCount() < 2)
	        	return null;
	        // Column 1 holds a decimal number that is returned in hex, so "255" becomes "ff". A
	        // null cursor or a non-numeric value throws into the catch and gives null.
	        return Long.toHexString(Long.parseLong(c.getString(1)));
		} catch (Exception e) {
	        LogUtils.logError("Unable to get GSF Android Id", e);
		} finally {
			// The cursor is closed on every path, and an error while closing is ignored.
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) { }
			}
		}
		return null;
	}

	/**
	 * Prefers the GSF id and falls back to the Bluetooth address, upper-casing whichever is found,
	 * so a GSF value of "ff" yields "FF". Returns null if neither is available.
	 */
	public static String getDeviceId(Context context) {
		String ret = getGsfAndroidId(context);
		if (ret == null)
			ret = getBluetoothAddress(context);
		if (ret != null)
			ret = ret.toUpperCase();
		return ret;
	}

	/**
	 * Joins manufacturer, device, model and product with underscores, then the IMEI, or the MAC
	 * address when there is no IMEI. A null MAC is appended as the text "null", as in
	 * "X_d_m_p_null".
	 */
	public static String getOldDeviceId(Context context) {
		String str = getManafacturer();
		str = (new StringBuilder(String.valueOf(str))).append("_").append(getDevice()).toString();
		str = (new StringBuilder(String.valueOf(str))).append("_").append(getModel()).toString();
		str = (new StringBuilder(String.valueOf(str))).append("_").append(getProduct()).toString();
		String imei = getImei(context);
		if (imei == null) {
			String macAddress = getMacAddress(context);
			str = (new StringBuilder(String.valueOf(str))).append("_").append(macAddress).toString();
		} else {
			str = (new StringBuilder(String.valueOf(str))).append("_").append(imei).toString();
		}
		return str;
	}

	/**
	 * Compares without regard to case against both identifier formats and the raw Bluetooth
	 * address, so a value stored by either id method still matches. A null deviceId is always
	 * rejected.
	 */
	public static boolean isValidDeviceId(Context context, String deviceId) {
		if (deviceId == null)
			return false;
		
		if (deviceId.equalsIgnoreCase(getDeviceId(context)))
			return true;

		if (deviceId.equalsIgnoreCase(getOldDeviceId(context)))
			return true;

		if (deviceId.equalsIgnoreCase(getBluetoothAddress(context)))
			return true;

		return false;
	}

	@SuppressLint("NewApi")
	public static String getInfo() {
		// Builds one "key=value" line per Build field, joined by newlines, with no trailing
		// newline. UNKNOWN is the constant Build uses for values it cannot find.
		String str = "os.version=" + System.getProperty("os.version");
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.VERSION.RELEASE=").append(
		android.os.Build.VERSION.RELEASE).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.DEVICE=").append(
		android.os.Build.DEVICE).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.MODEL=").append(
		android.os.Build.MODEL).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.PRODUCT=").append(
		android.os.Build.PRODUCT).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.BRAND=").append(
		android.os.Build.BRAND).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.DISPLAY=").append(
		android.os.Build.DISPLAY).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.CPU_ABI=").append(
		android.os.Build.CPU_ABI).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.CPU_ABI2=").append(
		android.os.Build.CPU_ABI2).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.UNKNOWN=").append(
		android.os.Build.UNKNOWN).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.HARDWARE=").append(
		android.os.Build.HARDWARE).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.ID=").append(
		android.os.Build.ID).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.MANUFACTURER=").append(
		android.os.Build.MANUFACTURER).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.SERIAL=").append(
		android.os.Build.SERIAL).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.USER=").append(
		android.os.Build.USER).toString();
		str = (new StringBuilder(String.valueOf(str))).append("\nandroid.os.Build.HOST=").append(
		android.os.Build.HOST).toString();
		return str;
	}
}
