/*
 * Base activity that shows banner, interstitial and video ads only while the app has no license,
 * and records a last-used timestamp. The banner is created once by initAdsBanner, paused in
 * onPause, resumed or removed in onResume depending on the license, and destroyed in onDestroy.
 * checkLicense runs an asynchronous license check whose callback goes to onLicenseActivated, which
 * removes the banner when licensed and tells the updateVideoAdsButton hook the result. Every
 * lifecycle step writes the current time to the default SharedPreferences under a key that
 * BaseAdsFragmentActivity shares.
 */
package com.melrilin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.melrilin.lib.R;
import com.melrilin.lib.ads.BannerAdsManager;
import com.melrilin.lib.ads.banner.BaseBannerAds;
import com.melrilin.lib.ads.base.MyAdsInfo;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.lib.ads.interstitial.BaseInterstitialAds;
import com.melrilin.lib.ads.video.BaseVideoAds;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.CheckAppInfoTask;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicenseInfo;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.util.Date;

public class BaseAdsActivity extends Activity {
	protected final static String KEY_LAST_USED_APP_TIME = "last_used_app_time";
	/**
	 * Kept so onLicenseActivated can pass the same parent back to initAdsBanner.
	 */
	protected ViewGroup mBannerAdsViewGroup = null;
	protected BaseBannerAds mBannerAds;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveLastUsedAppTime(this);
	}

	protected void onResume() {
		// Check license
		BaseAppInfo appInfo = getBaseAppInfo();
		
		// Update banner ads
		if (mBannerAds != null) {
			// A license may have been obtained while the activity was in the background, so the
			// banner is removed instead of resumed.
			if (appInfo.hasLicense()) {
				this.destroyAdsBanner();
			} else {
				mBannerAds.resume();
			}
		}
		
		// Subclasses get the license state on every resume to show or hide their video-ads button.
		updateVideoAdsButton(appInfo.hasLicense());
		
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
		// The banner is destroyed but the field is not cleared here, unlike destroyAdsBanner.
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
		mBannerAdsViewGroup = parent;
		// Nothing is created when licensed or when a banner already exists, so repeated calls keep
		// the first banner; the parent is still recorded.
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
			BaseInterstitialAds ads = appInfo.getInterstitialAds(this);
			if (ads != null) {
				ads.showAds();
			}
		}
	}
	
	/**
	 * The license is tested on the calling thread and the ad is fetched and shown on the UI
	 * thread, so this can be called from a background thread.
	 */
	protected void showInterstitialAdsInThread() {
		BaseAppInfo appInfo = getBaseAppInfo();
		if (appInfo.hasLicense() == false) {
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					BaseAppInfo appInfo = getBaseAppInfo();
					BaseInterstitialAds ads = appInfo.getInterstitialAds(BaseAdsActivity.this);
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
			BaseInterstitialAds ads = appInfo.getInterstitialAds(this);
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
					BaseInterstitialAds ads = appInfo.getInterstitialAds(BaseAdsActivity.this);
					if (ads != null) {
						ads.showAdsCounter();
					}
				}
			});
		}
	}
	
	/**
	 * Returns true only when a loaded ad was shown; an unloaded ad starts loading, shows a toast
	 * and returns false, as do a license or a missing ad object.
	 */
	protected boolean showVideoAds() {
		// Check license
		BaseAppInfo appInfo = getBaseAppInfo();
		if (appInfo.hasLicense() == false) {
			BaseVideoAds ads = appInfo.getVideoAds(this);
			
			if (ads != null) {
				if (ads.isAdsLoaded() == true) {
					ads.showAds();
							
					return true;
				} else { // not loaded
					ads.loadAds();
					
					Toast.makeText(this, R.string.admob_ads_video_not_loaded, Toast.LENGTH_LONG).show();
					
					return false;
				}
			}
		}
		
		return false;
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
			
			// The banner is created only after the app-info check reports finished; without a
			// network it is created at once.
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
					onLicenseActivated(licenseType);
				}
			});
		}
	}
	
	protected void onLicenseActivated(int licenseType) {
		BaseAppInfo appInfo = getBaseAppInfo();
		AppLicense appLicense = appInfo.getAppLicense();
		// hasLicensed decides the banner, while the video button below follows the callback's
		// type, where only 2 counts as licensed.
		if (appLicense.hasLicensed(this) == true) {
			destroyAdsBanner();
		} else {
			if (mBannerAds != null && mBannerAdsViewGroup != null) {
				initAdsBanner(mBannerAdsViewGroup);
			}
		}
		
		updateVideoAdsButton(licenseType == 2);
	}
	
	/**
	 * No-op by default; called from onResume and onLicenseActivated with the current license
	 * state.
	 */
	protected void updateVideoAdsButton(boolean hasLicensed) {
		// Hook for subclasses
	}
	
	public BaseAppInfo getBaseAppInfo() {
		return (BaseAppInfo)getApplication();
	}
	
	/**
	 * An installed app gets a click that opens it, otherwise a click that shows the install
	 * confirmation; both long presses toast a guide naming the app.
	 */
	public void updateMyAppButton(Button btnMyApp) {
		if (btnMyApp != null) {
			final MyAdsInfo ads = MyAdsSetting.getCurrentAdsInfo(this);
			if (ads != null) {
				if (ads.isAppInstalled(this) == false) {
					btnMyApp.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GUIUtils.showAppInstallConfirmDialog(BaseAdsActivity.this, false,
									ads, null);
						}
					});
									
					btnMyApp.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							String fmtMsg = getString(R.string.myapp_install_guide);
							String msg = String.format(fmtMsg, ads.getAppName());
							GUIUtils.showToast(BaseAdsActivity.this, msg);
							// Returning false reports the long press as not consumed.
							return false;
						}
					});
				} else {
					btnMyApp.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ads.openTOEICApp(BaseAdsActivity.this);
						}
					});
									
					btnMyApp.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							String fmtMsg = getString(R.string.myapp_open_guide);
							String msg = String.format(fmtMsg, ads.getAppName());
							GUIUtils.showToast(BaseAdsActivity.this, msg);
							return false;
						}
					});					
				}
			} else {
				// Without current ads info the button is removed from the layout.
				btnMyApp.setVisibility(View.GONE);
			}
		}		
	}
	
	protected static void saveLastUsedAppTime(Context context) {
		Date now = new Date();
		
		long lastTime = getLastUsedAppTime(context);
		// Writes only when now is later than the stored time, so the value never moves back; e.g.
		// stored 1000 and now 900 leaves 1000.
		if (now.getTime() > lastTime) {
		    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		    
		    SharedPreferences.Editor editor = sharedPreferences.edit();
		    editor.putLong(KEY_LAST_USED_APP_TIME, now.getTime());
		    // commit writes synchronously on the calling thread, here the lifecycle callback's
		    // thread.
		    editor.commit();
		}
	}
	
	public static long getLastUsedAppTime(Context context) {
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    
	    // Returns 0 when no time has been saved yet.
	    return sharedPreferences.getLong(KEY_LAST_USED_APP_TIME, 0);
	}
}
