/*
 * Shows the app settings from one preference resource, using a PreferenceFragment on Honeycomb and
 * later and the older activity API before that. On first creation it copies the current config
 * values into public static fields, so other code can compare them with the values after editing.
 * It also gives the application object to the custom list preferences, which read it from a static
 * field when building their dialog entries.
 */
package com.belvenex.toeicdaily;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.belvenex.toeicdaily.base.ConfigManager;

import java.util.Set;

public class SettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private ToeicDailyApp appInfo;
	/**
	 * The static snapshot fields hold values from before the edits; these initial defaults apply
	 * only until onCreate first records real values.
	 */
	public static String oldTTSLanguage = "";
	public static String oldAppLanguage = "";
	public static int oldWidgetCategoryID = 0;
	public static int oldWidgetFontsize = 12;
	public static boolean oldShowVietnamese = false;
	public static int oldWidgetWordType = 0;
	public static int oldWidgetTransparency = 255;
	public static String oldWidgetStyle = "NOTE";
	public static Set<Integer> oldNotifyTimes = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			AddResourceApi11AndGreater();
		else
			AddResourceApiLessThan11();

		// With readAgain false, defaults from the resource are applied only if they have not been
		// applied before, so saved settings are kept.
		PreferenceManager.setDefaultValues(this, R.layout.activity_setting,
				false);

		appInfo = (ToeicDailyApp) getApplication();
		// The snapshot is taken when the screen opens, not when it is recreated (on a rotation,
		// say), so it keeps the values from before any change made here.
		if(savedInstanceState == null) {
			oldTTSLanguage = appInfo.getConfigManager().getTTSLanguage();
			oldAppLanguage = appInfo.getConfigManager().getAppLanguage();
			oldWidgetCategoryID = ConfigManager.getWidgetCategoryID(this);
			oldWidgetFontsize = ConfigManager.getWidgetFontSize(this);
			oldShowVietnamese = appInfo.getConfigManager().isShowVietnamese();
			oldWidgetWordType = appInfo.getConfigManager().getWidgetWordType();
			oldWidgetTransparency = ConfigManager.getWidgetTransparency(this);
			oldWidgetStyle = ConfigManager.getWidgetStyle(this);
			oldNotifyTimes = ConfigManager.getNotifyTimes(this);
		}

		// Assigned here, before any preference dialog can open, because those preferences build
		// their entries from this static field without checking it.
		ListPrefSelectCategory.appInfo = appInfo;
		ListPrefTTSLanguage.appInfo = appInfo;
		ListPrefTranslatedLanguage.appInfo = appInfo;
	}

	protected void AddResourceApiLessThan11()
	{
		addPreferencesFromResource(R.layout.activity_setting);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void AddResourceApi11AndGreater()
	{
		// Display the fragment as the main content.
	    getFragmentManager().beginTransaction().replace(android.R.id.content, new PF()).commit();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returns false, which rejects the change for any preference that uses this listener.
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class PF extends PreferenceFragment {
	    @Override
	    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the same resource as the pre-Honeycomb path, so both show identical settings.
		addPreferencesFromResource(R.layout.activity_setting);	
	    }
	}	
}
