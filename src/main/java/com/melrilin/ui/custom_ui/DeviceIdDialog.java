/*
 * Builds a themed dialog that shows the device identifier, the device name and the full OS
 * version, with Send and Close buttons. Builder.create inflates the layout, fills each text view
 * the layout contains, wires both buttons to the dialog it builds and returns that dialog without
 * showing it. Send collects the same details plus the app's package name and app name into plain
 * text and hands it to AppShare.
 */
package com.melrilin.ui.custom_ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.DeviceInfo;
import com.melrilin.lib.share.AppShare;

public class DeviceIdDialog extends Dialog {

	public DeviceIdDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public DeviceIdDialog(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	public static class Builder {

		/**
		 * Used for inflation, for string lookups and by the share dialog, so it must be non-null
		 * before create() is called.
		 */
		Context context = null;
		
		public Builder(Context context) {
			this.context = context;
		}
		

		public DeviceIdDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final DeviceIdDialog dialog = new DeviceIdDialog(context, R.style.CustomDialog);
			View layout = inflater.inflate(R.layout.dialog_device_info, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// set device id
			String deviceId = DeviceInfo.getDeviceId(context);
			TextView viewDeviceId = (TextView)layout.findViewById(R.id.idViewDeviceId);
			// The layout may omit any of these text views, so each lookup is null-checked and a
			// missing view just leaves that value unshown.
			if (viewDeviceId != null){
				viewDeviceId.setText(deviceId);
			}
			
			// set device name
			String deviceName = DeviceInfo.getDeviceName();
			TextView viewDeviceName = (TextView)layout.findViewById(R.id.idViewDeviceName);
			if (viewDeviceName != null){
				viewDeviceName.setText(deviceName);
			}

			// set android version
			String androidVersion = AppUtils.getOsFullVersion();
			TextView viewAndroidVersion = (TextView)layout.findViewById(R.id.idViewAndroidVersion);
			if (viewAndroidVersion != null){
				viewAndroidVersion.setText(androidVersion);
			}

			
			
			
			// handle Button Send
			Button btnSend = (Button) layout.findViewById(R.id.idBtnSend);
			btnSend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String subject = context.getString(R.string.dialog_deivceid_share_subject);
					
					// set content
					String content = context.getString(R.string.dialog_view_device_id_title) + ": " + DeviceInfo.getDeviceId(context);
					content += "\n" + context.getString(R.string.dialog_view_device_name_title) + ": " + DeviceInfo.getDeviceName();
					content += "\n" + context.getString(R.string.dialog_view_android_version_title) + ": " + AppUtils.getOsFullVersion();
					content += "\n" + context.getString(R.string.dialog_view_app_id_title) + ": " + context.getPackageName();
					content += "\n" + context.getString(R.string.dialog_view_app_name_title) + ": " + context.getString(AppUtils.getStringResourceID(context, "app_name"));
					
					// Dismissed before the share dialog opens, so only the share dialog is left on
					// screen.
					dialog.dismiss();
					
					// show share dialog
					AppShare.showSharedDialog(context, context.getString(R.string.dialog_deivceid_share_title), subject, content, null);
				}
			});

			// handle ButtonClose
			Button btnClose = (Button) layout.findViewById(R.id.idBtnClose);
			btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// Returned unshown; the caller must call show().
			return dialog;
		}
	}	
}
