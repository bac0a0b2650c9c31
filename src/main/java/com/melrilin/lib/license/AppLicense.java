/*
 * Decides whether the app is licensed by combining a timed temporary grant, a LicenseInfo held in
 * memory, a server check, a device-bound copy cached in default shared preferences, and a key
 * file. checkLicense answers the listener at once when the current status is valid. Otherwise an
 * AsyncTask asks the server when a network exists, or reads the cached copy when none does. If
 * that fails, it falls back to the key file before reporting. Status is recomputed on each call
 * from the temporary grant, the package name and the info's own validity and date checks.
 */
package com.melrilin.lib.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.security.SecurityUtils;
import com.melrilin.lib.webservice.SimpleService;

import java.util.Date;
import java.util.HashMap;

public class AppLicense {
	
	public static final boolean MODE_DEBUG = false;
	
	public static final int PURCHASE_COMPLETED = 0;
	public static final int PURCHASE_CANCELED = 1;
	public static final int PURCHASE_REFUNDED = 2;
	
	
	/**
	 * Status codes returned by getStatus and passed to onFinished.
	 */
	public static final int LICENSE_INVALID = 0;
	public static final int LICENSE_EXPIRED = 1;
	public static final int LICENSE_VALID = 2;
	
	protected static final String KEY_MELRILIN_LICENCE = "key_melrilin_lic";
	
	/**
	 * Temporary grant state; the duration is in minutes and is compared with elapsed seconds in
	 * hasTemporaryLicense.
	 */
	protected boolean mHasTempLicense = false;
	protected Date mTempStartTime = null;
	protected long mTempDurationTime = 0;
	
	protected HashMap<String, LicensePeriod> mLicensePeriods = null;
	protected HashMap<String, LicensePeriod> mExtraLicensePeriods = null;
	/**
	 * Created empty here; the background task replaces it, while checkLicenseFromFile copies into
	 * the existing object.
	 */
	protected LicenseInfo mLicenseInfo = null;
	protected String mHexaKeyFile = null;
	
	
	public AppLicense(HashMap<String, LicensePeriod> licensePeriods, String hexaKeyFile) {
		mLicensePeriods = licensePeriods;
		mExtraLicensePeriods = null;
		mLicenseInfo = new LicenseInfo();
		mHexaKeyFile = hexaKeyFile;
	}

	
	public void setExtraLicensePeriods(HashMap<String, LicensePeriod> extraLicensePeriods) {
		mExtraLicensePeriods = extraLicensePeriods;
	}
	
	
	/**
	 * Calling again restarts the grant from now with the new duration.
	 */
	public void setTemporaryLicense(long durationInMinute) {
		mHasTempLicense = true;
		mTempDurationTime = durationInMinute;
		mTempStartTime = new Date();
	}
	

	public LicenseInfo getLicenseInfo() {
		return mLicenseInfo;
	}

	
	public int getStatus(Context context) {
		return licenseStatus(context, mLicenseInfo);
	}

	
	public boolean hasLicensed(Context context) {
		return (licenseStatus(context, mLicenseInfo) == LICENSE_VALID);
	} 

	
	public boolean hasAllTime() {
		boolean ret = false;
		if (mLicenseInfo != null) {
			long delta = (mLicenseInfo.getEndTime() - mLicenseInfo.getStartTime());
			// One year is taken as 31,536,000,000 ms, so a span of 100 such years
			// (3,153,600,000,000 ms) or more counts as all-time; integer division floors, so 99.9
			// years does not.
			if (delta/(1000L * 3600 * 24 * 365) >= 100) {
				ret = true;
			}	
			else {
				ret = false;
			}
		}
		
		return ret;
	}
	
	
	public void checkLicense(Context context, CheckLicenseListener listener) {
		// A valid status calls the listener synchronously; otherwise the listener is called later
		// from onPostExecute.
		if (licenseStatus(context, mLicenseInfo) == LICENSE_VALID) {
			updateToListener(context, listener);
		}
		else {
			AppLicenseTask task = new AppLicenseTask(context, listener);
			task.execute();
		}
	}
	
	
	protected void checkLicenseFromFile(Context context, String hexaKeyFile, CheckLicenseListener listener) {
		// The stored mHexaKeyFile is used for the load. A non-null result is copied into the
		// existing info object, so references taken earlier from getLicenseInfo see it. A null
		// result leaves the current info to be reported.
		LicenseInfo licenseInfo = loadLicenseFromFile(context, mHexaKeyFile);
		if (licenseInfo != null) {
			mLicenseInfo.copyFrom(licenseInfo);
		}
		
	
		updateToListener(context, listener);
	}
	
	
	protected LicenseInfo loadLicenseFromFile(Context context, String hexaKeyFile) {
		LicenceFile licenseFile = new LicenceFile(hexaKeyFile);
		return licenseFile.load(context);
	}
	
	
	protected boolean saveLicenseToFile(Context context, String hexaKeyFile) {
		LicenceFile licenseFile = new LicenceFile(hexaKeyFile);
		return licenseFile.save(context, mLicenseInfo);
	}
	
	
	/**
	 * An active temporary grant wins outright. Otherwise null or invalid info and a package-name
	 * mismatch give INVALID, and EXPIRED is returned only for valid info of this package whose
	 * date check fails. hasTemporaryLicense may also clear an expired grant as a side effect.
	 */
	protected int licenseStatus(Context context, LicenseInfo licenseInfo) {
		int status = LICENSE_INVALID;
		
		if (hasTemporaryLicense()) {
			status = LICENSE_VALID;
		}
		else {
			if (licenseInfo != null && licenseInfo.isValid()) {
				if (!context.getPackageName().equals(licenseInfo.getPackageName())) {
					status = LICENSE_INVALID;
				}
				else if (licenseInfo.isDateLicense()) {
					status = LICENSE_VALID;
				}
				else {
					status = LICENSE_EXPIRED;
				}
			}
		}
		
			
		return status;
	}
	
	
	protected void updateToListener(Context context, CheckLicenseListener listener) {
		if (listener != null) {
			int status = licenseStatus(context, mLicenseInfo);
			listener.onFinished(status, mLicenseInfo);
		}
	}
	
	
	/**
	 * Main periods are searched first; the extra map is consulted only when the sku is absent or
	 * mapped to null.
	 */
	protected LicensePeriod getLicensePeriod(String sku) {
		LicensePeriod ret = null;
		
		if (mLicensePeriods != null) {
			ret = mLicensePeriods.get(sku);
		}
		
		if (ret == null) {
			if (mExtraLicensePeriods != null) {
				ret = mExtraLicensePeriods.get(sku);
			}
		}
		
		
		return ret;
	}


	public boolean hasTemporaryLicense() {
		boolean ret = false;
		if (mHasTempLicense && mTempStartTime != null && mTempDurationTime > 0) {
			Date now = new Date();
			// A 30-minute grant stays valid while fewer than 1800 whole seconds have passed.
			long durationInSecond = (now.getTime() - mTempStartTime.getTime())/1000;
			
			if (durationInSecond < mTempDurationTime * 60) {
				ret = true;
			}
		}
		
		
		// Once expired, the grant fields are reset, so later calls skip the time check.
		if (!ret && mHasTempLicense) {
			mHasTempLicense = false;
			mTempStartTime = null;
			mTempDurationTime = 0;
		}
		
		
		return ret;
	}
	
	
	public String getTemporaryLicenseTimeRemain() {
		Date now = new Date();
		// Requires a grant that has not been cleared, since mTempStartTime is dereferenced
		// directly.
		long durationInSecond = (now.getTime() - mTempStartTime.getTime())/1000;
		long remainInSecond = mTempDurationTime * 60 - durationInSecond;
		
		// For example, 3725 seconds left gives 1 hour, then 125 seconds gives 2 minutes and 5
		// seconds, formatted as 01:02:05; hours of 100 or more just print more digits.
		long hour = remainInSecond/3600;
		remainInSecond -= hour * 3600;
		
		long minute = remainInSecond/60;
		long second = remainInSecond - minute * 60;
		
		String ret = "";
		
		ret += hour >= 10 ? "" + hour : "0" + hour;
		ret += ":";
		ret += minute >= 10 ? "" + minute : "0" + minute;
		ret += ":";
		ret += second >= 10 ? "" + second : "0" + second;
		
		
		return ret;
	}
	
	
	
	
	
	/**
	 * The cached value is start|end|hash, where hash is the md5 helper's digest of the device id
	 * followed by both date strings. A value written on another device or with edited dates does
	 * not match and yields null. A missing or unparsable start date also gives null, and an
	 * unparsable end date falls back to AppUtils.getLastCenturyDate.
	 */
	protected static LicenseInfo checkRefMelriLinLicense(Context context) {
		LicenseInfo ret = null;
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String strLicense = sharedPreferences.getString(KEY_MELRILIN_LICENCE, null);
		if (strLicense != null) {
			// The pipe is escaped because split takes a regular expression.
			String[] lstInfos = strLicense.split("\\|");
			if (lstInfos.length >= 3) {
				String strHash = SecurityUtils.md5("" + DeviceInfo.getDeviceId(context) + lstInfos[0] + lstInfos[1]);
				if (strHash.equals(lstInfos[2])) {
					Date startDate = AppUtils.strToDay(lstInfos[0]);
					Date endDate = AppUtils.strToDay(lstInfos[1]);
					if (startDate != null) {
						ret = new LicenseInfo();
						// The ids are synthesized and the package name is set from the context, so
						// licenseStatus's package check passes for this app.
						ret.setOrderId("melrilin_" + context.getPackageName() + "_order");
						ret.setPackageName(context.getPackageName());
						ret.setProductId("melrilin_" + context.getPackageName() + "_id");
						ret.setStartTime(startDate.getTime());
						if (endDate != null) {
							ret.setEndTime(endDate.getTime());
						}
						else {
							ret.setEndTime(AppUtils.getLastCenturyDate().getTime());
						}
						
						ret.setDeveloperPayload(DeviceInfo.getDeviceId(context));
					}
				}
			}
		}
		
		
		return ret;
	}

	
	
	/**
	 * Writes the same start|end|hash format that checkRefMelriLinLicense parses, hashing the same
	 * date strings it stores.
	 */
	protected static void saveRefMelriLinLicense(Context context, LicenseInfo licenseInfo) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        String strStartDate = AppUtils.dayToStr(new Date(licenseInfo.getStartTime()));
        String strEndDate = AppUtils.dayToStr(new Date(licenseInfo.getEndTime()));        
        
        String strHash = SecurityUtils.md5("" + DeviceInfo.getDeviceId(context)
        		+ strStartDate + strEndDate);
        
        String strLicenseInfo = strStartDate + "|" 
        				+ strEndDate + "|"
        				+ strHash;

        
        
        editor.putString(KEY_MELRILIN_LICENCE, strLicenseInfo);
        // commit writes synchronously; this runs inside doInBackground, off the UI thread.
        editor.commit();
	}
	
	
	
	protected static void clearRefMelriLinLicense(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(KEY_MELRILIN_LICENCE);
        editor.commit();
	}

	
	
	/**
	 * doInBackground runs on a worker thread and may replace mLicenseInfo; onPostExecute then
	 * reports on the UI thread.
	 */
	protected class AppLicenseTask extends AsyncTask<Void, Void, Boolean> {

		private Context context  = null;
		private CheckLicenseListener listener = null;
		
		public AppLicenseTask(Context ctx, CheckLicenseListener l) {
			context = ctx;
			listener = l;
		}
		
		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
		}
		

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = false;
			
			if (NetworkUtils.hasNetworkConnection(context)) {
				LicenseInfo licenseInfo = SimpleService.checkLicense(context);
				
				if (licenseInfo != null) {
					
										
					// Only a valid, in-date server answer is cached and adopted. Any other answer
					// clears the cached copy, while a null answer leaves the cache untouched.
					if (licenseInfo.isValid() && licenseInfo.isDateLicense()) {
						AppLicense.saveRefMelriLinLicense(context, licenseInfo);
						SimpleService.updateLicenseStatus(context);
						
						//Update from server
						mLicenseInfo = licenseInfo;
						ret = true;
					}
					else {
						clearRefMelriLinLicense(context);
					}
				}
			}
			
			else {
				
				// With no network, the device-bound cached copy stands in for the server, and an
				// invalid or out-of-date copy is removed.
				LicenseInfo licenseInfo = checkRefMelriLinLicense(context);
				if (licenseInfo != null) {
					if (licenseInfo.isValid() 
							&& licenseInfo.isDateLicense()) {

						mLicenseInfo = licenseInfo;
						ret = true;
					}
					else {
						clearRefMelriLinLicense(context);
					}
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Any failure, including no server answer, falls back to the key file, whose outcome
			// is reported either way.
			if (result) {
				updateToListener(context, listener);
			}
			else {
				checkLicenseFromFile(context, mHexaKeyFile, listener);
			}
		}
	}
	
	
	public interface CheckLicenseListener {
		void onFinished(int licenseStatus, LicenseInfo licenseInfo);
	}
}
