/*
 * Static helpers for an Android app. They open store pages, links and other apps through intents
 * with fallbacks, look up resource ids by name, format and parse dates and file sizes, shuffle
 * indexes, and answer small text and device queries. No method keeps state, and most report
 * failure through a false, zero or null return instead of throwing.
 */
package com.melrilin.lib.applib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melrilin.lib.R;

import java.io.File;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

	/**
	 * True when the path is already a directory or was just created with any missing parents; an
	 * existing plain file at the path gives false.
	 */
	public static boolean checkFolderExist(String path) {
		File f = new File(path);
		
		if (f.exists()) {
			return f.isDirectory();
		} else {
			return f.mkdirs();
		}
	}
	
	public static boolean isFileExist(String filePath) {
		File f = new File(filePath);
		
		return f.exists();
	}
	
	public static boolean rateMyApp(Context context) {
		return viewMyApp(context);
	}
	
    public static boolean upgradeMyApp(Context context) {
        return viewMyApp(context);
	}

	public static boolean viewMyApp(Context context) {
		return viewApp(context, context.getPackageName());
	}

	/**
	 * Tries the store app scheme first. If no activity handles it, the same intent is retried with
	 * the web URL from getAppLink. Returns false only when both attempts find no activity.
	 */
	public static boolean viewApp(Context context, String packageName) {
        boolean ret= false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + packageName));
		
		try {
			context.startActivity(intent);
			ret = true;
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse(getAppLink(packageName)));
			try {
				context.startActivity(intent);
				ret = true;
			} catch (ActivityNotFoundException e1) {
			}
		}

        return ret;
	}

	/**
	 * Same two-step fallback as viewApp, but opens a publisher search instead of a details page.
	 */
	public static boolean viewOtherApps(Context context) {
        boolean ret= false;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));

		try {
			context.startActivity(intent);
			ret = true;
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri
					.parse("https://play.google.com/store/search?q=pub:ExampleDeveloper"));
			try {
				context.startActivity(intent);
				ret = true;
			} catch (ActivityNotFoundException e1) {
			}
		}
		
		return ret;
	}
	
	public static String getAppLink(String appPackageName) {
		return "https://play.google.com/store/apps/details?id="
				+ appPackageName;
	}
	
	/**
	 * Any exception from parsing the link or starting the activity ends in false rather than
	 * propagating.
	 */
	public static boolean viewLink(Context context, String link) {
		boolean ret = false;
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			intent.setData(Uri.parse(link));
			context.startActivity(intent);
			
			ret = true;
		} catch (ActivityNotFoundException e) {
		} catch (Exception e) {
		}
		
		return ret;
	}

	public static boolean viewSiteHome(Context context) {
		String siteLink = context.getString(R.string.site_home);
		return viewLink(context, siteLink);
	}

	public static boolean viewSiteContact(Context context) {
		String siteLink = context.getString(R.string.site_contact_us);
		return viewLink(context, siteLink);
	}	
	
	/**
	 * Appends a forum query to the site_forum_en string, e.g. fid 5 adds "/viewforum.php?f=5".
	 */
	public static boolean viewSiteForum(Context context, int fid) {
		String siteLink = context.getString(R.string.site_forum_en);
		siteLink += "/viewforum.php?f=" + fid;
		
		return viewLink(context, siteLink);
	}	
	
	/**
	 * getIdentifier returns 0 for an unknown name. That 0 is logged and returned, so callers must
	 * check it before using the id; the lookups below follow the same pattern for other resource
	 * types.
	 */
	public static int getDrawableResourceID(Context context, String resName) {
		int resID = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		
		if (resID == 0) {
			LogUtils.logError("Resource 'drawable/" + resName + "' not found!");
		}
		
		return resID;		
	}
	
	public static int getStyleableResourceID(Context context, String resName) {
		int resID = context.getResources().getIdentifier(resName, "style", context.getPackageName());
		
		if (resID == 0) {
			LogUtils.logError("Resource 'style/" + resName + "' not found!");
		}		
		
		return resID;
	}
	
	public static int getLayoutResourceID(Context context, String resName) {
		int resID = context.getResources().getIdentifier(resName, "layout", context.getPackageName());
		
		if (resID == 0) {
			LogUtils.logError("Resource 'layout/" + resName + "' not found!");
		}
		
		return resID;
	}
	
	public static int getIDResourceID(Context context, String resName) {
		int id = context.getResources().getIdentifier(resName, "id", context.getPackageName());
		
		if (id == 0) {
			LogUtils.logError("Resource 'id/" + resName + "' not found!");
		}
		
		return id;
	}	

	public static int getStringResourceID(Context context, String resName) {
		int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
		
		if (id == 0) {
			LogUtils.logError("Resource 'string/" + resName + "' not found!");
		}
		
		return id;
	}	
	
	public static int getArrayResourceID(Context context, String resName) {
		int id = context.getResources().getIdentifier(resName, "array", context.getPackageName());
		
		if (id == 0) {
			LogUtils.logError("Resource 'array/" + resName + "' not found!");
		}
		
		return id;
	}	
	
	public static int getScreenWidth(Context context) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return metrics.widthPixels;
	}
	
	public static int getScreenHeight(Context context) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return metrics.heightPixels;
	}	
	
	/**
	 * The result runs from min inclusive to max exclusive; e.g. randomInt(0, 3) gives 0, 1 or 2,
	 * and equal bounds give min.
	 */
	public static int randomInt(int min, int max) {
		return (int) (Math.random() * (max - min)) + min;
	}
	
	/**
	 * Returns the indexes 0..num-1 reordered. Position i is swapped with an index drawn from
	 * 0..i, itself included. A num of 0 gives an empty array.
	 */
	public static int[] randomIndexArray(int num) {
		int[] ret = new int[num];
		
		for (int i = 0; i < num; i++) {
			ret[i] = i;
		}
		
		// With num 3, i takes 2 and then 1. Index 0 needs no turn of its own, since by then it can
		// only swap with itself.
		for (int i = num - 1; i > 0; i--) {
			int idx = randomInt(0, i + 1);
			int tmp = ret[idx];
			ret[idx] = ret[i];
			ret[i] = tmp;
		}
		
		return ret;
	}
	
	@SuppressLint("DefaultLocale")
	private static String formatNumber(String format, double number) {
		return String.format(format, number);
	}
	
	public static String getSizeDisplay(long size) {
		String strSize;
		
	  	// 0x100000 is 1 MiB and 0x400 is 1 KiB. Above 10 MB one decimal is shown, above 1 MB two,
	  	// above 10 KB one, and otherwise two decimals in KB; e.g. 5,000,000 bytes prints "4.77
	  	// MB". The default locale may use a comma as the separator.
	  	if(size > 10 * 0x100000) {
	  		strSize = formatNumber("%.1f MB", ((double) size) / 0x100000);
	  	} else if(size > 0x100000) {
	  		strSize = formatNumber("%.2f MB", ((double) size) / 0x100000);
	  	} else if(size > 10 * 0x400) {
	  		strSize = formatNumber("%.1f KB", ((double) size) / 0x400);
	    } else {
	    	strSize = formatNumber("%.2f KB", ((double) size) / 0x400);
	    }
	    
	    return strSize;
	}	
	

	/**
	 * A new formatter per call avoids sharing SimpleDateFormat state between threads, and
	 * Locale.US keeps the digits ASCII whatever the device locale.
	 */
	public static String timeToStr(Date date, String formater) {
		SimpleDateFormat sdf = new SimpleDateFormat(formater, Locale.US);
		
		return sdf.format(date);
	}
	
	public static String timeToStr(Date date) {
		return timeToStr(date, "yyyyMMdd HHmmss");
	}	
	
	public static String dayToStr(Date date) {
		return timeToStr(date, "yyyyMMdd");
	}
	
	/**
	 * Logs the error and returns null when the text does not match the pattern, so callers must
	 * handle null.
	 */
	public static Date strToTime(String strTime, String formater) {
		SimpleDateFormat sdf = new SimpleDateFormat(formater, Locale.US);
		
	    Date ret = null;
		try {
			ret = sdf.parse(strTime);
		} catch (Exception e) {
            LogUtils.logError("Unable to parse '" + strTime + "' to Date", e);
		}
		
		return ret;
	}	

	public static Date strToDay(String strDay) {
		return strToTime(strDay, "yyyyMMdd");
	}
	
	public static Date strToTime(String strTime) {
		return strToTime(strTime, "yyyyMMdd HHmmss");
	}
	
	public static String dateToStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US);
		
	    return sdf.format(date);
	}

	/**
	 * Calendar months are zero-based, so 11 is December. Only year, month and day are set, so the
	 * current time of day carries over.
	 */
	public static Date getLastCenturyDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(9999, 11, 29);
		
		return cal.getTime();
	}
	
	@SuppressLint("NewApi")
	private static void moveTaskToFront(ActivityManager am, int taskId, int flag) {
		am.moveTaskToFront(taskId, flag);
	}
	
	/**
	 * Scans up to 50 running tasks for one whose top activity belongs to this package. From
	 * Honeycomb on, it moves that task to the front and returns true; on older versions it kills
	 * the package's background processes and still returns false. Any exception is logged and
	 * gives false.
	 */
	public static boolean bringAppToForeGround(Context context) {
		boolean ret = false;
		
		final String appPackageName = context.getPackageName();
		
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	
	        List<ActivityManager.RunningTaskInfo> lstTask = am.getRunningTasks(50);
	       
	        for (ActivityManager.RunningTaskInfo task : lstTask) {
	            ComponentName componentInfo = task.topActivity;
	            
	            if (appPackageName.equalsIgnoreCase(componentInfo.getPackageName()) ) {
	            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            		moveTaskToFront(am, task.id, 0);
	            		ret = true;
	            	} else {
	            		am.killBackgroundProcesses(appPackageName);
	            	}
	            	break;
	            }
	        }
		} catch (Exception e) {
			LogUtils.logError("Unable to bring app to foreground", e);
		}
		
		return ret;
	}

	
	/**
	 * Does nothing when no view has focus or the focused view has no window token.
	 */
	public static void hideSoftKeyboard(Activity act) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View focusView = act.getCurrentFocus();
			if (focusView != null) {
				IBinder binder = focusView.getWindowToken();
				if (binder != null) {
					imm.hideSoftInputFromWindow(binder, 0);
				}
			}
		}
	}
	
	
	/**
	 * Tags are stripped in three passes: complete tags, a '<' left open through the end of its
	 * line, and then text up to the first leftover '>' on its line. Only nbsp and amp entities are
	 * decoded; tabs are dropped and CRLF becomes LF. Null or empty input is returned as is.
	 */
	public static String htmlToText(String html) {
		if (html != null && html.length() > 0) {
			String ret = html;
			
			ret = ret.replaceAll("<(.*?)\\>", "");
			ret = ret.replaceAll("<(.*?)\\\n", "");
			ret = ret.replaceFirst("(.*?)\\>", "");
			
			ret = ret.replaceAll("&nbsp;", " ");
			ret = ret.replaceAll("&amp;", "&");
	
			ret = ret.replaceAll("\t", "");
			ret = ret.replaceAll("\r\n", "\n");
			
			// For 1 to 19, markers such as "(3)" are removed and "__3__" becomes "____". The later
			// double-space pass is not repeated, so a run of three spaces ends as two.
			for (int i = 1; i < 20; i++) {
				ret = ret.replaceAll("\\(" + i + "\\)", "");
				ret = ret.replaceAll("__" + i + "__", "____");
			}
			
			ret = ret.replaceAll("  ", " ");
			
			return ret;
		} else {
			return html;
		}
	}
	
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String getOsFullVersion() {
		return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
	}
	
	public static int getAndroidJellyBeanVersion() {
		return Build.VERSION_CODES.JELLY_BEAN;
	}

	public static int getAndroidJellyBeanMR1Version() {
		return Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	public static int getAndroidJellyBeanMR2Version() {
		return Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static int getAndroidKikatVersion() {
		return Build.VERSION_CODES.KITKAT;
	}	
	
    /**
     * A NameNotFoundException means the package is not installed and gives false.
     */
    public static boolean isAppInstalled(Context context, String appPackageName){
        PackageManager packageManager = context.getPackageManager();
        boolean appInstalled = false;
        
        try {
            packageManager.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        return appInstalled;
    }
    
	
	/**
	 * Starts an explicit component, so mainActivity must name the activity class. Any failure,
	 * such as a missing app or activity, gives false.
	 */
	public static boolean openApp(Context context, String appPackageName, String mainActivity) {
		boolean ret = false;
						
		try {
		    Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.setComponent(new ComponentName(appPackageName, mainActivity));
		    context.startActivity(intent);	
		    
		    ret = true;		
		} catch (Exception e) {
		}

		return ret;
	}
    
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDayStr() {
		String pattern = "yyyy-MM-dd";
		
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		
		return format.format(new Date());
	}
		
	/**
	 * Keeps the red, green and blue channels of color and replaces its alpha with the given 0 to
	 * 255 value.
	 */
	public static int colorToARGB(int color, int alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}
	
	/**
	 * NFD splits accented letters into a base letter and combining marks, which the regex then
	 * deletes; e.g. "é" becomes "e". Letters with no decomposition, such as "đ", are left
	 * unchanged.
	 */
	public static String removeVietnameseAccent(String data){
		return Normalizer
			.normalize(data, Normalizer.Form.NFD)
			.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
	}	
		
}
