/*
 * Static helpers that build and immediately show the app's dialogs and toasts: a close-app
 * confirmation, OK/Cancel confirmations, alerts, HTML pages, an install prompt, a list menu and a
 * spinner. Most wrap a custom dialog Builder from this package, and each button handler dismisses
 * its dialog before forwarding the click to the caller's optional listener. The confirm and HTML
 * helpers return the shown dialog so callers can dismiss or inspect it later, and the int
 * overloads of showConfirmDialog resolve their ids before delegating to the String version.
 */
package com.melrilin.ui.custom_ui;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melrilin.lib.R;
import com.melrilin.lib.ads.base.MyAdsInfo;
import com.melrilin.lib.applib.AppUtils;

public class GUIUtils {
	// show confirm dialog before exit Apps
	// button index: 0 = exit, 1 = rate, 2 = other apps
	public static void showCloseAppConfirmDialog(final Context context, final OnClickListener onExitListener){
		CloseAppConfirmDialog.Builder builder = new CloseAppConfirmDialog.Builder(context);
		
		// Each button first dismisses the dialog. Exit is then forwarded to the caller's listener
		// if there is one, other-apps and rate open those screens through AppUtils, and any other
		// which value only dismisses.
		builder.setButtonListener(new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == CloseAppConfirmDialog.BUTTON_EXIT){
					if (onExitListener != null){
						onExitListener.onClick(dialog, which);
					}
				} else if (which == CloseAppConfirmDialog.BUTTON_OTHER_APP){
					AppUtils.viewOtherApps(context);
				} else if (which == CloseAppConfirmDialog.BUTTON_RATE){
					AppUtils.rateMyApp(context);
				}
			}

		});

		CloseAppConfirmDialog dialog = builder.create();
		// Shown here and not returned, so the caller cannot close it directly.
		dialog.show();
	}
	

	
	/**
	 * Both buttons dismiss before forwarding, so a listener receives an already dismissed dialog
	 * along with the button's which value; either listener may be null.
	 */
	public static CustomConfirmDialog showConfirmDialog(Activity parent, String title, String message, final OnClickListener onOKListenser, final OnClickListener onCancelListenser){
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(R.string.button_ok_title, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// set your code to execute when user click OK button

				dialog.dismiss();

				if (onOKListenser != null){
					onOKListenser.onClick(dialog, which);
				}
			}
		});

		builder.setNegativeButton(R.string.button_cancel_title, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// set your code to execute when user click Cancel button
				dialog.dismiss();

				if (onCancelListenser != null){
					onCancelListenser.onClick(dialog, which);
				}
			}
		});


		CustomConfirmDialog dialog = builder.create();
		
		dialog.show();
		
		// Returned after show() so the caller can still dismiss it from code.
		return dialog;
	}
	
	
	public static CustomConfirmDialog showConfirmDialog(Activity parent, String title, String message, final OnClickListener onOKListenser ){
		// With no cancel listener, Cancel only dismisses.
		return showConfirmDialog(parent, title, message, onOKListenser, null);
	}
	
	
	
	public static CustomConfirmDialog showConfirmDialog(Activity parent, int titleId, int messageId, final OnClickListener onOKListenser, final OnClickListener onCancelListenser){
		// Ids are resolved with parent.getString before delegating, so an unknown id throws
		// Resources.NotFoundException here rather than inside the builder.
		return showConfirmDialog(parent, parent.getString(titleId), parent.getString(messageId), onOKListenser, onCancelListenser);
	}
	
	
	public static CustomConfirmDialog showConfirmDialog(Activity parent, int titleId, int messageId, final OnClickListener onOKListenser){
		
		return showConfirmDialog(parent, parent.getString(titleId), parent.getString(messageId), onOKListenser);
	}


	
	/*
	 * show alert dialog box 
	 * 
	 */
	public static void showAlertDialog(Context parent, String title, String message){
		
		// Only the title and message are set, and no button listeners are attached; the dialog is
		// not returned.
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.create().show();
	}

	
	public static void showAlertDialog(Context parent, int idTitle, int idMessage){
		CustomConfirmDialog.Builder builder = new CustomConfirmDialog.Builder(parent);
		// The ids are passed straight to the builder instead of being resolved here.
		builder.setTitle(idTitle);
		builder.setMessage(idMessage);
		builder.create().show();
	}


	/**
	 * timeType goes straight to Toast.makeText, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showToast(Context context, String message, int timeType) {
		Toast t = Toast.makeText(context, message, timeType);
		t.show();
	}


	public static void showToast(Context context, String message){
		// Defaults to Toast.LENGTH_LONG.
		showToast(context, message, Toast.LENGTH_LONG);
	}



	public static void showToast(Context context, int resID, int timeType){
		Toast t = Toast.makeText(context, resID, timeType);
		t.show();
	}

	public static void showToast(Context context, int resID){
		showToast(context, resID, Toast.LENGTH_LONG);
	}



	/**
	 * show pop up menu
	 * 
	 * @param context
	 * @param title
	 * @param items
	 * @param listener
	 */
	public static void showPopupMenu(Context context, String title, final String[] items, final OnClickListener listener){
		// Uses the platform AlertDialog builder rather than the custom dialogs; the listener's
		// which is the index into items, so tapping the second entry gives 1.
		Builder builder = new Builder(context);  
		builder.setTitle(title);  
		builder.setItems(items, listener);  
		builder.show();  
	}



	/**
	 * show a spinner progress dialog that is not closed by touching outside
	 * 
	 * @param context
	 * @param message
	 */
	public static ProgressDialog showWaitingDialog(Context context, String message){
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touching outside will not close it, but setCancelable is left unchanged, so the back key
		// can still cancel it. The caller keeps the returned dialog and must dismiss it when the
		// work ends.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(message);
		progressDialog.show();
		return progressDialog;
	}



	/**
	 * show html content in a dialog
	 * 
	 * @param context
	 * @param html
	 */
	public static HTMLDialog showHTMLDialog(Context context, String title, String html){
		// A null WebViewClient leaves the WebView's default client in place.
		return showHTMLDialog(context, title, html, null);
	}



	/**
	 * show html content in a dialog, using the given WebViewClient if not null
	 * 
	 * @param context
	 * @param html
	 * @return the shown dialog
	 */
	public static HTMLDialog showHTMLDialog(Context context, String title, String html, WebViewClient webviewClient){


		HTMLDialog.Builder builder = new HTMLDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(html);

		// The HTML travels as the builder's message, and create loads it into the WebView.
		HTMLDialog htmlDialog = builder.create(webviewClient);
		htmlDialog.show();

		return htmlDialog;
	}






	public static void showAppInstallConfirmDialog(Context context, boolean isAppInit, final MyAdsInfo adsInfo, AppInstallConfirmDialog.EventListener listener){
		AppInstallConfirmDialog.Builder builder = new AppInstallConfirmDialog.Builder(context);
		
		AppInstallConfirmDialog dlg = builder.create(isAppInit, adsInfo, listener);
		// Non-cancelable, so the back key does not close it.
		dlg.setCancelable(false);
		dlg.show();
	}
	
	
}
