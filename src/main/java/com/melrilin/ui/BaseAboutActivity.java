/*
 * Builds the About screen: it shows the app version, links to the website, forum and contact
 * email, a device-id button and the current license state. onCreate wires the click listeners and,
 * when licensing is supported, starts an asynchronous license check whose callback redraws the
 * license views. onResume redraws them as well, so the screen reflects the license each time it
 * comes to the front. updateLicenseInfoView picks texts and colors from the license status and
 * starts or stops a blinking effect on the license line through the shared mTextViewBlinking
 * field.
 */
package com.melrilin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.license.LicenseInfo;
import com.melrilin.ui.custom_ui.DeviceIdDialog;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.melrilin.ui.custom_ui.TextViewBlinking;

public class BaseAboutActivity extends Activity {
	protected BaseAppInfo mAppInfo;
	/**
	 * Read once in onCreate, so a subclass must change it before super.onCreate runs for it to
	 * take effect.
	 */
	protected boolean mIsShowBtnDeviceId = true;
	
	public BaseAboutActivity(){}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_about);
		// The Application object must extend BaseAppInfo, or this cast throws ClassCastException.
		mAppInfo = (BaseAppInfo)getApplication();
		
		TextView tv = (TextView)findViewById(R.id.idAppVersion);
		String appVersionFormat = getString(R.string.app_version_format);
		tv.setText(String.format(appVersionFormat, mAppInfo.getVersion()));
		
		View v = findViewById(R.id.idAppWebsite);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.viewLink(BaseAboutActivity.this, getString(R.string.site_home));
			}
		});
		
		v = findViewById(R.id.idAppForum);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.viewLink(BaseAboutActivity.this, getString(R.string.site_forum_en));
			}
		});
		
		v = findViewById(R.id.idAppContact);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The configured address is prefixed with the mailto: scheme to form an email URI
				// for the link handler.
				AppUtils.viewLink(BaseAboutActivity.this, "mailto:"+getString(R.string.site_email));
			}
		});
		
		v = findViewById(R.id.idLicenseInfo);
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onShowPurchaseLicenseDialog();
			}
		});
		
		Button btn = (Button)findViewById(R.id.idButtonDeviceId);
		// The button is optional in the layout; a null lookup just skips this setup.
		if (btn != null) {
			if (mIsShowBtnDeviceId) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDeviceIdDialog();
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				btn.setVisibility(View.INVISIBLE);
			}
		}
		
		// v still refers to the idLicenseInfo view found above, so this shows the license line
		// only when licensing is supported.
		if (mAppInfo.isLicenseSupported() == true) {
			v.setVisibility(View.VISIBLE);
			
			// Check license
			checkLicense();
		}
	}
	
	protected void onResume() {
		// Refreshing before super.onResume redraws the license texts each time the activity
		// returns, catching changes made elsewhere.
		updateLicenseInfoView();
		super.onResume();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Help functions
	protected TextViewBlinking mTextViewBlinking;
	
	protected void onShowPurchaseLicenseDialog() {
		showPurchaseLicenseDialog(true);
	}
	
	/**
	 * When buying is disabled a toast is shown and nothing else happens; when chkLicense is false
	 * the method returns right after that test.
	 */
	protected void showPurchaseLicenseDialog(boolean chkLicense) {
		if (mAppInfo.isLicenceBoughtEnabled() == false) {
			GUIUtils.showToast(BaseAboutActivity.this, R.string.app_license_not_bought);
			return;
		}
		
		if (chkLicense == false) {
			return;
		}
		
		if (mAppInfo.hasLicense() == true) {
		}
	}
	
	protected void checkLicense()
	{
		AppLicense license = mAppInfo.getAppLicense();
		if (license != null)
		{
			// The listener redraws the license views once the check finishes, whatever license
			// type it reports.
			license.checkLicense(this, new AppLicense.CheckLicenseListener() {
				public void onFinished(int licenseType, LicenseInfo licenseInfo) {
					updateLicenseInfoView(); 
				}
			});
		}
	}
	
	protected void updateLicenseInfoView()
	{
		AppLicense license = mAppInfo.getAppLicense();
		if (license != null)
		{
			// Status 2 takes the pro branch, 1 the expired branch, and any other value is shown as
			// free.
			int statusLicense = license.getStatus(this);
			
			View v = findViewById(R.id.idLicenseDescription);
			v.setVisibility(View.VISIBLE);
			
			if (statusLicense == 2) {
				LicenseInfo licenseInfo = license.getLicenseInfo();
				
				TextView tv = (TextView)findViewById(R.id.idLicenseInfo);
				String strLicenseInfo = getString(R.string.app_license_pro);

				// Temporary licenses show the remaining time, all-time licenses a fixed label,
				// others a range, e.g. "Pro\n(start -> end)" built from the two time strings.
				if (license.hasTemporaryLicense()) {
					strLicenseInfo += "\n(In " + license.getTemporaryLicenseTimeRemain() + ")";
				} else if (license.hasAllTime()) {
					strLicenseInfo += "\n(" + getString(R.string.app_license_full) + ")";
				} else {
					strLicenseInfo += "\n(" + licenseInfo.getStartTimeStr(null);
					strLicenseInfo += " -> " + licenseInfo.getEndTimeStr(null);
					strLicenseInfo += ")";
				}
				
				tv.setText(strLicenseInfo);
				tv.setTextColor(getResourceColor(R.color.license_pro_text_color));				
				
				tv = (TextView) findViewById(R.id.idLicenseDescription);
				if (license.hasTemporaryLicense()) {
					strLicenseInfo = getString(R.string.app_license_pro_temp_description);
				} else {
					strLicenseInfo = getString(R.string.app_license_pro_description);
				}
				tv.setText(strLicenseInfo);
				tv.setTextColor(getResourceColor(R.color.license_pro_text_color));
				
				// A pro license needs no attention cue, so any running blink is stopped.
				stopViewBlinking();
			} else {
				String strLicenseInfo;
				TextView tv = (TextView)findViewById(R.id.idLicenseInfo);
				if (statusLicense == 1) {
					strLicenseInfo = getString(R.string.app_license_expired);
				} else {
					strLicenseInfo = getString(R.string.app_license_free);
				}
				tv.setText(strLicenseInfo);
				tv.setTextColor(getResourceColor(R.color.license_free_text_color));
					
				tv = (TextView)findViewById(R.id.idLicenseDescription);
				strLicenseInfo = getLicenseFreeDescription();
				tv.setText(strLicenseInfo);
				tv.setTextColor(getResourceColor(R.color.license_free_text_color));
				
				// The free or expired line blinks only when buying a license is enabled.
				if (mAppInfo.isLicenceBoughtEnabled() == true) {
					startViewBlinking((TextView)findViewById(R.id.idLicenseInfo));
				}
			}
		} else {
			// With no license object, default texts are shown and the colors are left as the
			// layout sets them.
			TextView tv = (TextView)findViewById(R.id.idLicenseInfo);
			String strLicenseInfo = getString(R.string.app_license_default);
			tv.setText(strLicenseInfo);
			
			tv = (TextView)findViewById(R.id.idLicenseDescription);
			strLicenseInfo = getString(R.string.app_license_default_description);
			tv.setText(strLicenseInfo);
		}
	}
	
	protected void startViewBlinking(TextView tv) {
		// Stopping first ensures only one blinker runs and the old one is not left animating the
		// view.
		stopViewBlinking();
		mTextViewBlinking = new TextViewBlinking(tv, Color.WHITE, getResourceColor(R.color.license_free_text_color));
		mTextViewBlinking.start();
	}
	
	protected void stopViewBlinking() {
		if (mTextViewBlinking != null) {
			mTextViewBlinking.stop();
		}
		mTextViewBlinking = null;
	}
	
	// Virtual function
	protected void showDeviceIdDialog() {
		DeviceIdDialog.Builder builder = new DeviceIdDialog.Builder(BaseAboutActivity.this);
		DeviceIdDialog dlg = builder.create();
		dlg.show();
	};
	
	/**
	 * The default 0 leaves the temporary-license sentence out of the free description; a subclass
	 * returns positive minutes to add it.
	 */
	protected long getLicenseTemporaryTimeInMinutes() {
		return 0;
	};
	
	protected String getLicenseFreeDescription() {
		String strLicenseInfo = getString(R.string.app_license_free_description);
		String strSupportTemp = getString(R.string.app_license_support_temparory);
		long tempTime = getLicenseTemporaryTimeInMinutes();
		// Appended only for a positive time and a non-empty format, e.g. 30 minutes formats the
		// template with 30 after a blank line.
		if (tempTime > 0 && strSupportTemp != null && strSupportTemp.length() > 0) {
			strLicenseInfo += "\n\n";
			strLicenseInfo += String.format(strSupportTemp, tempTime);
		}
		
		if (mAppInfo.isLicenseSupported() == false) {
			strSupportTemp = getString(R.string.app_license_no_support_purchase);
			if (strSupportTemp != null && strSupportTemp.length() > 0) {
				strLicenseInfo += "\n";
				strLicenseInfo += strSupportTemp;
			}
		}
		
		return strLicenseInfo;		
	}
	
	/**
	 * From Android M the theme-aware getColor(int, Theme) is used; older versions fall back to
	 * getColor(int), so the lint warning is suppressed.
	 */
	@SuppressLint("NewApi")
	protected int getResourceColor(int id) {
		int version = Build.VERSION.SDK_INT;
		
		if (version >= Build.VERSION_CODES.M) {
			return getResources().getColor(id, getTheme());
		} else {
			return getResources().getColor(id);
		}
	}
}
