/*
 * Shows an HTML string in a WebView below a text title, with the content area's height fixed at
 * build time. The Builder collects the title, the HTML and an optional height. create() inflates
 * the layout, loads the HTML with an optional WebViewClient, sets the height and returns the
 * dialog unshown. getWebView later finds the same WebView in the dialog's content.
 */
package com.melrilin.ui.custom_ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrilin.lib.R;
import com.melrilin.lib.applib.AppUtils;

public class HTMLDialog extends Dialog {
	public HTMLDialog(Context context) {
		super(context);
	}

	public HTMLDialog(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * Get WebView from dialog
	 * @return
	 */
	public WebView getWebView(){
		// Searches the dialog's content view, so it returns null until Builder.create has set that
		// content.
		return (WebView) HTMLDialog.this.findViewById(R.id.idCustomDialogMessageHTML);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String title;
		/**
		 * Assigned to the content area's LayoutParams.height, so the value is in pixels; null
		 * makes create() use half the screen height.
		 */
		private Integer htmlHeight = null;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * set html content
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message){
			this.message = message;
			return this;
		}

		/**
		 * set html content from a resource
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}


		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		/**
		 * set height of html content, null means half of screen height
		 * @param htmlHeight
		 * @return
		 */
		public Builder setHtmlHeight(Integer htmlHeight){
			this.htmlHeight = htmlHeight;
			return this;
		}



		/**
		 * build the dialog
		 * @return
		 */
		public HTMLDialog create(WebViewClient webviewClient) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final HTMLDialog dialog = new HTMLDialog(context, R.style.CustomHTMLDialog);
			View layout = inflater.inflate(R.layout.dialog_html_custom, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.idDialogCustomTitle)).setText(title);

			// With no HTML the WebView stays empty and a given WebViewClient is not attached.
			if (message != null) {
				WebView webView = (WebView) layout.findViewById(R.id.idCustomDialogMessageHTML);
				if (webviewClient != null){
					webView.setWebViewClient(webviewClient);
				}
				
				// Base and history URLs are null, so relative links in the HTML have no base to
				// resolve against.
				webView.loadDataWithBaseURL(null, message, "text/html", "UTF-8", null); 

			}

			// set height
			LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.idCustomeDialogContent);
			if (htmlHeight == null){
				// The computed value is written back into the field, so a later create() on this
				// builder reuses it; for example, a screen height of 1920 gives 960.
				htmlHeight = AppUtils.getScreenHeight(context)/2;
			}
			linearLayout.getLayoutParams().height = htmlHeight.intValue();


			dialog.setContentView(layout);
			
			return dialog;
		}
	}
}
