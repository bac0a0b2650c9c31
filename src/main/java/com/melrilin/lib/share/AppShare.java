/*
 * Shares a subject, text and optional link through Android's ACTION_SEND intent, either through
 * the system chooser or aimed straight at one installed app. Subclasses only set mAppPackage and
 * mType in their constructors. The instance methods isExisted and shareContent then pass that
 * package to the static helpers, and getName maps mType to a display label. onActivityResult is an
 * empty hook that subclasses may override.
 */
package com.melrilin.lib.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public abstract class AppShare {
	
	public final static int UNKNOWN = 0; 
	public final static int FACEBOOK = 1; 
	public final static int TWITTER = 2; 
	public final static int GOOGLEPLUS = 3; 
	public final static int VIBER = 4; 
	public final static int SKYPE = 5; 
	public final static int GMAIL = 6; 
	public final static int MESSAGE = 7; 
	
	/**
	 * Each subclass shown replaces this value in its constructor, and isExisted and shareContent
	 * both read it.
	 */
	protected String mAppPackage = "APP_PACKAGE";
	protected int mType = UNKNOWN;
	
	public boolean isExisted(Context context) {
		return isAppPackageExisted(context, mAppPackage);
	}
	
	public boolean shareContent(Context context, String subject, String content, String link) {
		return shareContent(context, mAppPackage, subject, content, link);
	}
	
	public int getType() {
		return mType;
	}
	
	public String getName() {
		String ret = "Unknown";
		if (mType == FACEBOOK) {
			ret = "Facebook";
		} else if (mType == TWITTER) {
			ret = "Twitter";
		} else if (mType == GOOGLEPLUS) {
			ret = "Google+";
		} else if (mType == VIBER) {
			ret = "Viber";
		} else if (mType == SKYPE) {
			ret = "Skype";
		} else if (mType == GMAIL) {
			ret = "Gmail";
		} else if (mType == MESSAGE) {
			ret = "Message";
		}
		return ret;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed. That
	 * exception is swallowed to give false, so the result only says whether the package is
	 * present.
	 */
	public static boolean isAppPackageExisted(Context context, String appPackage) {
		boolean ret = false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(appPackage, 0);
			if (info != null) {
				ret = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return ret;
	}
	
	/**
	 * The link, when non-null, is appended on its own line after the content. The chooser lets the
	 * user pick the target, and nothing reports whether sharing actually happened.
	 */
	public static void showSharedDialog(Context context, String shareDialogTitle, String subject, String content, String link) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		String shareBody = content;
		if (link != null) {
			shareBody += "\n" + link;
		}
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		context.startActivity(Intent.createChooser(sharingIntent, shareDialogTitle));			
	}
	
	public static boolean shareContent(Context context, String appPackage, 
			String subject, String content, String link) {
		boolean shared = false;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        String bodyText = content;
        if (link != null) {
        	bodyText += "\n" + link;
        }
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
        PackageManager pm = context.getPackageManager();
        // Finds every activity that accepts plain-text ACTION_SEND and takes the first whose
        // package name contains appPackage as a substring. For example, "com.example.app.beta"
        // would match "com.example.app".
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            if (!app.activityInfo.applicationInfo.packageName.contains(appPackage))
            	continue;
            final ActivityInfo activity = app.activityInfo;
            final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            // On a match, the intent is pinned to that component and started, and the loop ends.
            // At most one activity is launched, and the method returns true only in that case.
            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setComponent(name);
            context.startActivity(shareIntent);
            shared = true;
            break;
        }
        return shared;
	}
	
	/**
	 * Builds the store link from this app's own package name, not from the share target's package.
	 */
	public static String getShareLink(Context context) {
		return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
	}
	
}
