/*
 * Fragment-based counterpart of the ad base activity: it shows banner and interstitial ads only
 * while the app has no license and records a last-used timestamp. The banner is created once by
 * initAdsBanner, paused in onPause, resumed or removed in onResume depending on the license, and
 * destroyed in onDestroy. checkLicense runs an asynchronous license check and, only for type 2,
 * calls onLicenseActivated to drop the banner. Each lifecycle step writes the current time to the
 * default SharedPreferences under the same key BaseAdsActivity uses, so both update one shared
 * value.
 */
package com.melrilin.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.melrilin.lib.ads.BannerAdsManager;
import com.melrilin.lib.ads.banner.BaseBannerAds;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.CheckAppInfoTask;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicenseInfo;

import java.util.Date;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BaseAdsFragmentActivity extends FragmentActivity {
	/**
	 * Same key string as in BaseAdsActivity, so both activity bases read and write the same stored
	 * time.
	 */
	protected final static String KEY_LAST_USED_APP_TIME = "last_used_app_time";
	protected BaseBannerAds mBannerAds;
	
	protected ViewPager mViewPager;
	
	// Activity
	
	@Override
	protected void onResume() {
		// The license is consulted only when a banner exists; licensed apps lose the banner on
		// resume instead of resuming it.
		if (mBannerAds != null) {
			BaseAppInfo appInfo = getBaseAppInfo();
			if (appInfo.hasLicense()) {
				this.destroyAdsBanner();
			} else {
				mBannerAds.resume();
			}
		}
		
		saveLastUsedAppTime(this);
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (mBannerAds != null) {
			mBannerAds.pause();
		}
		
		saveLastUsedAppTime(this);
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The banner is destroyed but the field keeps its reference afterwards.
		super.onDestroy();
		
		if (mBannerAds != null) {
			mBannerAds.destroy();
		}
		
		saveLastUsedAppTime(this);
	}
	
	protected void initAdsBanner(ViewGroup parent) {
		// Check license
		BaseAppInfo appInfo = getBaseAppInfo();
		
		// Update banner ads
		if (appInfo.hasLicense() == false && mBannerAds == null) {
			mBannerAds = BannerAdsManager.getAds(this, parent);
		}
	}
	
	protected void destroyAdsBanner() {
		if (mBannerAds != null) {
			mBannerAds.hideAdsView();
			mBannerAds.destroy();
			// Clearing the field lets a later initAdsBanner create a fresh banner.
			mBannerAds = null;
		}
	}
	
	protected void showInterstitialAds() {
		BaseAppInfo appInfo = getBaseAppInfo();
		if (appInfo.hasLicense() == false) {
			BaseInterstitialAds ads = appInfo.getInterstitialAds(BaseAdsFragmentActivity.this);
			if (ads != null) {
				ads.showAds();
			}
		}
	}
	
	/**
	 * The license is tested on the calling thread and the ad is fetched and shown on the UI
	 * thread, so background threads can call this.
	 */
	protected void showInterstitialAdsInThread() {
		BaseAppInfo appInfo = getBaseAppInfo();
		if (appInfo.hasLicense() == false) {
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					BaseAppInfo appInfo = getBaseAppInfo();
					
					BaseInterstitialAds ads = appInfo.getInterstitialAds(BaseAdsFragmentActivity.this);
					if (ads != null) {
						ads.showAds();
					}
				}
			});
			
		}
	}
	
	protected void showInterstitialAdsCounter() {
		BaseAppInfo appInfo = getBaseAppInfo();
		if (appInfo.hasLicense() == false) {
			BaseInterstitialAds ads = appInfo.getInterstitialAds(BaseAdsFragmentActivity.this);
			if (ads != null) {
				ads.showAdsCounter();
			}
		}
	}
	
	protected void showInterstitialAdsCounterInThread() {
		BaseAppInfo appInfo = getBaseAppInfo();
		if (appInfo.hasLicense() == false) {
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					BaseAppInfo appInfo = getBaseAppInfo();
					
					BaseInterstitialAds ads = appInfo.getInterstitialAds(BaseAdsFragmentActivity.this);
					if (ads != null) {
						ads.showAdsCounter();
					}
				}
			});
			
		}
	}
	
	protected void checkAppInfo() {
		if (NetworkUtils.hasNetworkConnection(this)) {
			int resId = AppUtils.getStringResourceID(this, "app_info_link");
			CheckAppInfoTask.checkAppInfo(this, getString(resId), 1000);
		}	
	}
	
	protected void checkAppInfoAndInitAdsBanner(final ViewGroup parent) {
		if (NetworkUtils.hasNetworkConnection(this)) {
			int resId = AppUtils.getStringResourceID(this, "app_info_link");
			// The banner waits for the app-info check to report finished; without a network it is
			// created at once.
			CheckAppInfoTask.checkAppInfo(this, getString(resId), 1000, new CheckAppInfoTask.AppInfoListener() {
				@Override
				public void onFinish() {
					initAdsBanner(parent);
				}				
			});
		} else {
			initAdsBanner(parent);
		}
	}
	
	protected void checkLicense() {
		BaseAppInfo appInfo = getBaseAppInfo();
		if (appInfo.isLicenseSupported() == true) {
			// Only reached when licensing is supported; the returned license object is used
			// without a null check.
			AppLicense appLicense = appInfo.getAppLicense();
			appLicense.checkLicense(this, new AppLicense.CheckLicenseListener() {
				@Override
				public void onFinished(int licenseType, LicenseInfo licenseInfo) {
					// Only type 2 triggers activation; any other result leaves the banner as it
					// is.
					if (licenseType == 2) {
						onLicenseActivated();
					}
				}
			});
		}
	}
	
	protected void onLicenseActivated() {
		BaseAppInfo appInfo = getBaseAppInfo();
		AppLicense appLicense = appInfo.getAppLicense();
		// The banner is removed only when hasLicensed confirms the license.
		if (appLicense.hasLicensed(this) == true) {
			destroyAdsBanner();
		}
	}
	
	public BaseAppInfo getBaseAppInfo() {
		return (BaseAppInfo)getApplication();
	}
	
	protected static void saveLastUsedAppTime(Context context) {
		Date now = new Date();
		
		long lastTime = getLastUsedAppTime(context);
		// Writes only when now is later than the stored time, so the value never moves back if the
		// clock does.
		if (now.getTime() > lastTime) {
		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		    
		    SharedPreferences.Editor editor = sharedPreferences.edit();
		    editor.putLong(KEY_LAST_USED_APP_TIME, now.getTime());
		    editor.commit();
		}
	}
	
	public static long getLastUsedAppTime(Context context) {
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    // Returns 0 when no time has been saved yet.
	    return sharedPreferences.getLong(KEY_LAST_USED_APP_TIME, 0);
	}
}
