/*
 * Dialog that asks whether to open an advertised app, with a per-package "don't show" choice kept
 * in the default SharedPreferences. Builder.create fills title and message from the MyAdsInfo,
 * falling back to formatted string resources with the app name. It shows the checkbox only during
 * app init when the package is not already suppressed. Either button first saves the checkbox
 * state, then dismisses. OK also opens the app through AppUtils.viewApp, and both buttons finish
 * by calling the optional listener.
 */
package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.ads.base.MyAdsInfo;
import com.melrilin.lib.applib.AppUtils;

public class AppInstallConfirmDialog extends Dialog {
	/**
	 * Key prefix; the stored key is the prefix plus the package name, e.g. package
	 * "com.example.game" gives "dont_show_install_app_com.example.game".
	 */
	private static final String PREF_DONT_SHOW_INSTALL_APP = "dont_show_install_app_";
	
	public interface EventListener {
		void onCompleted();
    }

	public AppInstallConfirmDialog(Context context) {
		super(context);
	}

	public AppInstallConfirmDialog(Context context, int theme) {
        super(context, theme);
    }
	
	public void updateDontShowInstallApp(String packageName)
	{
		//Save prefs
		CheckBox checkBox = (CheckBox) findViewById(R.id.idCustomDialogDontShowCheck);
		// Saves only while the checkbox is visible, so a hidden box never overwrites the stored
		// value; unticking a visible box writes false again.
		if(checkBox != null && checkBox.getVisibility() == View.VISIBLE)
		{
			boolean isDontShow = checkBox.isChecked();
			AppInstallConfirmDialog.setDontShowInstallApp(this.getContext(), packageName, isDontShow);
		}		
	}
	
	public static void setDontShowInstallApp(Context ctx, String appPackageName, boolean isDontShow)
	{
		//Save prefs
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putBoolean(PREF_DONT_SHOW_INSTALL_APP + appPackageName, isDontShow);
	    // commit writes synchronously, so an isDontShowInstallApp call right after sees the new
	    // value.
	    editor.commit();
	}
	
	public static boolean isDontShowInstallApp(Context ctx, String appPackageName)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Defaults to false, so a package with no stored choice is treated as shown.
		return pref.getBoolean(PREF_DONT_SHOW_INSTALL_APP + appPackageName, false);
	}
 
    
    @SuppressLint("InflateParams")
	public static class Builder {
        /**
         * Used for inflation, preference reads, string lookups and launching the app view from the
         * OK button.
         */
        Context context;
        public Builder(Context context) {
            this.context = context;
        }
 
        /**
         * adsInfo must be non-null. isAppInit decides whether the "don't show" checkbox can
         * appear.
         */
        public AppInstallConfirmDialog create(boolean isAppInit, final MyAdsInfo adsInfo, final EventListener listener) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AppInstallConfirmDialog dialog = new AppInstallConfirmDialog(context , R.style.CustomDialog);
            // Inflated without a parent, so addContentView supplies the wrap-content size.
            View layout = inflater.inflate(R.layout.dialog_app_intall_confirm, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            String title = adsInfo.getTitle();
            // Example: if the format resource were "Try %s" and the app name "Foo", the title
            // becomes "Try Foo".
            if(title == null)
            {
            	 // Fall back to the default title with the app name
                int resId = AppUtils.getStringResourceID(context, "myapp_dialog_title");
                String fmtTitle = context.getString(resId);
                title = String.format(fmtTitle, adsInfo.getAppName());            
            }
            
            
            TextView textViewTitle = (TextView)layout.findViewById(R.id.idDialogCustomTitle);
            textViewTitle.setText(title);
            
            String message = adsInfo.getDescription();
            if(message == null)
            {
            	 // Fall back to the default description with the app name
                int resId = AppUtils.getStringResourceID(context, "myapp_dialog_description");
                String fmtMsg = context.getString(resId);
                message = String.format(fmtMsg, adsInfo.getAppName());            
            }
            TextView textViewMessage = (TextView)layout.findViewById(R.id.idCustomDialogMessage);
            textViewMessage.setText(message);
            
            CheckBox checkBox = (CheckBox) layout.findViewById(R.id.idCustomDialogDontShowCheck);            
            // Visible only when isAppInit is true and the package is not suppressed. After the
            // user ticks it and presses either button, later init-time dialogs for that package
            // hide the box.
            if(isAppInit && !AppInstallConfirmDialog.isDontShowInstallApp(context, adsInfo.getPackageName()))
            {            	
            	checkBox.setVisibility(View.VISIBLE);
            }
            else
            {
            	checkBox.setVisibility(View.GONE);
            }
            
            
            // ok button
            Button btnOk = (Button)layout.findViewById(R.id.idCustomDialogPositiveBtn);
            btnOk.setText(R.string.button_ok_title);
           
            btnOk.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Save state					
					dialog.updateDontShowInstallApp(adsInfo.getPackageName());
					
					dialog.dismiss();
					
					// Runs after dismiss and uses the same package name whose preference was just
					// saved.
					AppUtils.viewApp(context, adsInfo.getPackageName());
					
					// Listener is optional and runs last, after the app view has been requested.
					if(listener != null)
					{
						listener.onCompleted();
					}
				}
			});

            // cancel button
            Button btnCancel = (Button)layout.findViewById(R.id.idCustomDialogNegativeBtn);
            btnCancel.setText(R.string.button_cancel_title);
           
            btnCancel.setOnClickListener(new View.OnClickListener() {
 			
            	@Override
            	public void onClick(View v) {					
            		// Save state
            		dialog.updateDontShowInstallApp(adsInfo.getPackageName());
					
					dialog.dismiss();
					
					if(listener != null)
					{
						listener.onCompleted();
					}
            	}
            });        
               
            return dialog;
        }
    }
}
