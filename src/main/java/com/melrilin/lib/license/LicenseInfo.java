/*
 * Holds one purchased license: order, package, product, start and end times in milliseconds, and a
 * payload. getData and setData turn it into and back from text joined with a separator, which is
 * the form LicenceFile encrypts. isValid checks the fields alone, and isDateLicense checks the
 * current time against the period.
 */
package com.melrilin.lib.license;

import android.annotation.SuppressLint;

import com.melrilin.lib.applib.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LicenseInfo {

    /**
     * getData joins fields with this, and setData and LicenceFile split on it, so no field may
     * contain it. split reads it as a regex, and it has no special characters.
     */
    public final static String LICENSE_DATA_SEP = "###";
    
    private final static String DATE_FORMAT_DEFAULT = "dd/MM/yyyy";
    
    private String orderId;
    private String packageName;
    private String productId;
    private long startTime;
    private long endTime;
    private String developerPayload;
    
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public long getStartTime() {
        return startTime;
    }
    public String getStartTimeStr(String dateFormat) {
        return getTimeStr(startTime, dateFormat);
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public long getEndTime() {
        return endTime;
    }
    public String getEndTimeStr(String dateFormat) {
        return getTimeStr(endTime, dateFormat);
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public String getDeveloperPayload() {
        return developerPayload;
    }
    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
    
    public void copyFrom(LicenseInfo licenseInfo) {
        this.orderId = licenseInfo.getOrderId();
        this.packageName = licenseInfo.getPackageName();
        this.productId = licenseInfo.getProductId();
        this.startTime = licenseInfo.getStartTime();
        this.endTime = licenseInfo.getEndTime();
        
        this.developerPayload = licenseInfo.getDeveloperPayload();
    }

    /**
     * String concatenation writes null fields as the text null, and setData reads that back as the
     * text, not as null.
     */
    public String getData() {
        String ret = "";
        ret += orderId;
        ret += LICENSE_DATA_SEP + packageName; 
        ret += LICENSE_DATA_SEP + productId; 
        ret += LICENSE_DATA_SEP + startTime; 
        ret += LICENSE_DATA_SEP + endTime;
        ret += LICENSE_DATA_SEP + developerPayload;
        return ret;
    }
    /**
     * Expects at least six parts in getData's order. Fewer parts or a non-numeric time throws
     * inside and returns false, and any fields already set stay set. split drops a trailing empty
     * string, so a license with an empty payload fails here.
     */
    public boolean setData(String data) {
        boolean ret = false;
        try {
            String[] arrStr = data.split(LICENSE_DATA_SEP);
            orderId = arrStr[0];
            packageName = arrStr[1];
            productId = arrStr[2];
            startTime = Long.parseLong(arrStr[3]);
            endTime = Long.parseLong(arrStr[4]);
            developerPayload = arrStr[5];
            ret = true;
        } catch (Exception ex) {
            LogUtils.logError("LicenseInfo.setData(...) error", ex);
        }
        return ret;
    }

    public boolean isDateLicense() {
        Calendar now = Calendar.getInstance();
        
        long nowInMilis = now.getTimeInMillis();
        // Example: with the end time at midnight, a check at 11:00 the next day still passes, but
        // one at 13:00 fails.
        long offset = 12 * 60 * 60 * 1000; // ignore hours difference
        return (startTime <= endTime
                && nowInMilis >= startTime - offset
                && nowInMilis <= endTime + offset);
    }
    
    /**
     * Unlike isDateLicense, this ignores the current time.
     */
    public boolean isValid() {
        return (
                this.orderId != null
                && this.packageName != null
                && this.productId != null
                && this.startTime > 0
                && this.endTime > 0
                && this.endTime >= this.startTime
                && this.developerPayload != null);
    }
    
    @SuppressLint("SimpleDateFormat")
    private String getTimeStr(long time, String dateFormat) {
        String s = dateFormat == null ? DATE_FORMAT_DEFAULT : dateFormat;
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(time);
        SimpleDateFormat dt = new SimpleDateFormat(s);
        return dt.format(date.getTime());
    }
}
