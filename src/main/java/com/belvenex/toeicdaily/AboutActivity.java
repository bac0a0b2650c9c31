/*
 * Screen that shows app information. The device ID button is shown only when purchased or checked
 * licensing is enabled, and the temporary license length comes from BaseActivity.
 */
package com.belvenex.toeicdaily;

import android.os.Bundle;

import com.melrilin.ui.BaseAboutActivity;

public class AboutActivity extends BaseAboutActivity{
	public AboutActivity(){
		super();
		
		// mAppInfo is inherited and set before this constructor body runs; when it is null,
		// mIsShowBtnDeviceId keeps the value the base class gave it.
		ToeicDailyApp app = (ToeicDailyApp)mAppInfo;
		if(app != null){
			if(app.isLicenceBoughtEnabled() || app.isLicenceCheckEnabled())
				mIsShowBtnDeviceId = true;
			else
				mIsShowBtnDeviceId = false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected long getLicenseTemporaryTimeInMinutes(){
		return BaseActivity.LICENSE_TEMPORARY_MINUTE;
	}
}
