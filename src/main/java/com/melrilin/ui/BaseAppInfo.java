/*
 * Application subclass that holds app-wide helpers. It reads the installed version name, hands ad
 * requests to the interstitial and video ad managers, and looks up billing and license keys from
 * string resources by name. It also builds a single AppLicense on demand from the
 * subclass-supplied license period maps. Subclasses must fill mLicensePriods, and optionally
 * mExtraLicensePriods, before the first getAppLicense call. hasLicense stays false until that call
 * has built the license.
 */
package com.melrilin.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.melrilin.lib.ads.InterstitialAdsManager;
import com.melrilin.lib.ads.VideoAdsManager;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.ads.video.BaseVideoAds;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicensePeriod;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseAppInfo extends Application{

	/**
	 * Passed to the AppLicense constructor only when the license is first built, so reassigning
	 * this field afterwards does not reach an existing license.
	 */
	protected HashMap<String, LicensePeriod> mLicensePriods;
	/**
	 * Optional; applied to the license only if non-null at the moment it is created.
	 */
	protected HashMap<String, LicensePeriod> mExtraLicensePriods;
	protected ArrayList<String> mBillingProductIds;
	
	/**
	 * Cached license, null until getAppLicense builds it while licensing is supported.
	 */
	protected AppLicense mAppLicense = null;
	
    public String getVersion()
    {
    	// Stays null when the package lookup throws, so callers can get null instead of a version
    	// string.
    	String currentVersion = null;
    	try
    	{
    		Context context = this.getApplicationContext();
	    	PackageInfo   pInfo    = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    	currentVersion = pInfo.versionName;
    	}    	
    	catch(Exception ex)
    	{
    		LogUtils.logError("Unable to get current verion", ex);
    	}
    	return currentVersion;
    }
    
    // --------------------------------------------------------------
    // ADD CUSTOM INIT FOR ADS LIBRARY
    // --------------------------------------------------------------
    public BaseInterstitialAds getInterstitialAds(Activity act)
    {
    	return InterstitialAdsManager.getAds(act);
    }
    
    public BaseVideoAds getVideoAds(Activity act)
    {
    	return VideoAdsManager.getAds(act);
    }
    
    public void destroyInterstitialAds()
    {
    	 InterstitialAdsManager.destroyAllAds();
    }
    
    public void destroyVideoAds()
    {
    	 VideoAdsManager.destroyAllAds();
    }
    
    // --------------------------------------------------------------
    // ADD CUSTOM INIT FOR BILLING INFO
    // --------------------------------------------------------------    
    protected String getBillingKey()
    {
    	String key = null;
    	// The key is looked up by resource name, so each app can define it in its own strings; the
    	// string is read only when the returned id is non-negative, otherwise null is returned.
    	int mContentKeyId = AppUtils.getStringResourceID(this.getApplicationContext(), "playstore_billing_product_key");
		if(mContentKeyId >= 0) {
			key = this.getString(mContentKeyId);
		}
		
		return key;
    }
    
    protected String getLicenseKey()
    {
		String key = null;
    	int mContentKeyId = AppUtils.getStringResourceID(this.getApplicationContext(), "app_license_key");
		if(mContentKeyId >= 0) {
			key = this.getString(mContentKeyId);
		}
		
		return key;    	
    }
    
    
    // --------------------------------------------------------------
    // CREATE APP LICENSE
    // --------------------------------------------------------------    
    public boolean hasLicense()
    {
    	// Checks only the cached field, so this returns false until getAppLicense has run, even
    	// when licensing is supported.
    	return mAppLicense != null && mAppLicense.hasLicensed(this.getApplicationContext());
    }
    
    public AppLicense getAppLicense()
    {
    	if(this.isLicenseSupported())
    	{
	    	// Built once; later calls return the same instance even if the period maps change.
	    	if(mAppLicense == null)
	    	{
	    		mAppLicense = new AppLicense(mLicensePriods, getLicenseKey());
	    		if(mExtraLicensePriods != null)
	    		{
	    			mAppLicense.setExtraLicensePeriods(mExtraLicensePriods);
	    		}        		
	    	}
	    	return mAppLicense;
    	}
    	
    	// Returns null when unsupported but leaves any previously built license in the field.
    	return null;
    }
    
    public boolean isLicenseSupported()
    {
    	// With the defaults below, check is true, so licensing counts as supported unless a
    	// subclass overrides both methods to false.
    	return this.isLicenceCheckEnabled() || this.isLicenceBoughtEnabled();
    }
    
    public boolean isLicenceCheckEnabled()
    {
    	return true;
    }
    
    public boolean isLicenceBoughtEnabled()
    {
    	return false;
    }
}
