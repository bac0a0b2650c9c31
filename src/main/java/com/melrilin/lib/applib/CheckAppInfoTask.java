/*
 * Downloads an XML app-info document on a background thread and applies it: ad lists are saved to
 * or cleared from settings, and version data is kept for the UI step. doInBackground hands the
 * bytes to updateAppInfo, which sends each top-level element to a parser, while onPostExecute runs
 * on the UI thread and chooses between a promoted-app install dialog and an update prompt before
 * calling the finish listener. mVersionInfo is the state shared between the two phases. The static
 * checkAppInfo helpers build and run a task, optionally after a delay, with a listener that turns
 * a newer version into an update confirmation dialog.
 */
package com.melrilin.lib.applib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.melrilin.lib.R;
import com.melrilin.lib.ads.base.AdsInfo;
import com.melrilin.lib.ads.base.AdsSetting;
import com.melrilin.lib.ads.base.MyAdsInfo;
import com.melrilin.lib.ads.base.MyAdsSetting;
import com.melrilin.ui.custom_ui.AppInstallConfirmDialog;
import com.melrilin.ui.custom_ui.GUIUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckAppInfoTask extends AsyncTask<Void, Void, Boolean> {
	protected String mAppInfoUrl = null;
	private Context mContext;
	/**
	 * Written by updateAppInfo in the background and read in onPostExecute; stays null when the
	 * download fails or the document has no usable version element.
	 */
	VersionInfo mVersionInfo;
	private AppVersionListener mVersionListener;
	private AppInfoListener mAppInfoListener;

	public static interface AppVersionListener {
		public void onVersion(VersionInfo versionInfo, boolean hasNewVersion);
	}

	public static interface AppInfoListener {
		public void onFinish();
	}

	public CheckAppInfoTask(Context context, String appInfoUrl) {
		mContext = context;
		mAppInfoUrl = appInfoUrl;
	}

	public AppVersionListener getVersionListener() {
		return mVersionListener;
	}

	public void setVersionListener(AppVersionListener versionListener) {
		this.mVersionListener = versionListener;
	}

	public AppInfoListener getAppInfoListener() {
		return mAppInfoListener;
	}

	public void setAppInfoListener(AppInfoListener appInfoListener) {
		this.mAppInfoListener = appInfoListener;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HttpDownloader downloader = new HttpDownloader();
		ByteArrayOutputStream data = downloader.downloadData(mAppInfoUrl, null);
		// True whenever bytes arrived, even if parsing later fails, because updateAppInfo catches
		// its own exceptions; onPostExecute does not read this flag.
		Boolean ret = (data != null);
		if (data != null) {
			updateAppInfo(data);
			try {
				data.close();
			} catch (Exception ex) {
			}
		}
		return ret;
	}

	@Override
	protected void onPostExecute(Boolean isSucessed) {
		// Read after doInBackground has finished, so any ads-myapp list saved there is already
		// stored.
		MyAdsInfo myAds = MyAdsSetting.getCurrentAdsInfo(mContext);
		
		// A high-priority promoted app that is neither dismissed nor installed wins and defers the
		// update prompt until its dialog completes; otherwise a newer version is announced; a
		// non-priority promotion is shown only when there is no update to announce.
		if(myAds != null && myAds.isHighPriority() 
				&& (!AppInstallConfirmDialog.isDontShowInstallApp(mContext, myAds.getPackageName()))
				&& (!myAds.isAppInstalled(mContext))) {
			GUIUtils.showAppInstallConfirmDialog(mContext, true, myAds,
					new AppInstallConfirmDialog.EventListener() {
						@Override
						public void onCompleted() {
							// Checked again here because this runs later, when the install dialog
							// completes.
							if (mVersionInfo != null && mVersionInfo.hasNewVersion()
									&& mVersionListener != null) {
								mVersionListener.onVersion(mVersionInfo, mVersionInfo.hasNewVersion());
							}
						}
			});
		} else if (mVersionInfo != null && mVersionInfo.hasNewVersion()
				&& mVersionListener != null) {
			mVersionListener.onVersion(mVersionInfo, mVersionInfo.hasNewVersion());
		} else if (myAds != null && !AppInstallConfirmDialog.isDontShowInstallApp(mContext, myAds.getPackageName()) && !myAds.isAppInstalled(mContext)) {
				GUIUtils.showAppInstallConfirmDialog(mContext, true, myAds, null);
		}
		
		// Runs as soon as a path is chosen, without waiting for any dialog, and also after a
		// failed download.
		if(mAppInfoListener != null) {
			mAppInfoListener.onFinish();
		}
	}

	/**
	 * Each recognised top-level element replaces its stored list, and an empty one clears it;
	 * elements absent from the document leave stored settings unchanged. An exception stops the
	 * loop, so elements handled before it stay applied.
	 */
	private void updateAppInfo(ByteArrayOutputStream data) {
		ByteArrayInputStream inputStream = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to keep external entities out; skipped where the parser lacks the feature
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception ex) {
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			inputStream = new ByteArrayInputStream(data.toByteArray());
			Document doc = db.parse(inputStream);
			doc.getDocumentElement().normalize();
			Node rootNode = doc.getDocumentElement();
			NodeList dataNodes = rootNode.getChildNodes();
			int total = dataNodes.getLength();
			for (int i = 0; i < total; i++) {
				Node node = dataNodes.item(i);
				// Skips whitespace text and other non-element nodes between the top-level
				// elements.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if ("version".equalsIgnoreCase(name)) {
						mVersionInfo = parseVersionInfo(node);
					} else if ("ads-banner"
							.equalsIgnoreCase(name)) {
						List<AdsInfo> adsBanners = parseAdsInfos(node);
						// An element whose ads entries all failed to parse also clears its stored
						// type.
						if (adsBanners != null && adsBanners.size() > 0) {
							AdsSetting.saveAdsInfos(mContext, AdsSetting.TYPE_ADS_BANNER, adsBanners);
						} else {
							AdsSetting.clearAdsInfos(mContext, AdsSetting.TYPE_ADS_BANNER);
						}
					} else if ("ads-interstitial"
							.equalsIgnoreCase(name)) {
						List<AdsInfo> adsInterstitials = parseAdsInfos(node);
						if (adsInterstitials != null
								&& adsInterstitials.size() > 0) {
							AdsSetting.saveAdsInfos(mContext, AdsSetting.TYPE_ADS_INTERSTITIAL, adsInterstitials);
						} else {
							AdsSetting.clearAdsInfos(mContext, AdsSetting.TYPE_ADS_INTERSTITIAL);
						}
					} else if("ads-video".equalsIgnoreCase(name)) {
						List<AdsInfo> adsVideos = parseAdsInfos(node);
						if (adsVideos != null
								&& adsVideos.size() > 0) {
							AdsSetting.saveAdsInfos(mContext, AdsSetting.TYPE_ADS_VIDEO, adsVideos);
						} else {
							AdsSetting.clearAdsInfos(mContext, AdsSetting.TYPE_ADS_VIDEO);
						}
					} else if("ads-myapp".equalsIgnoreCase(name)) {
						List<MyAdsInfo> ads = parseMyAdsInfos(node);
						if (ads != null
								&& ads.size() > 0) {
							MyAdsSetting.saveAdsInfos(mContext, ads);
						} else {
							MyAdsSetting.clearAdsInfos(mContext);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Returns the installed versionName, or null if it cannot be read; a null current version
	 * makes hasNewVersion true whenever a latest version is set.
	 */
	private String getCurrentVersion() {
		String currentVersion = null;
		try {
			PackageInfo pInfo = mContext
					.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0);
			currentVersion = pInfo.versionName;
		} catch (Exception e) {
			LogUtils.logError("Unable to get current verion", e);
		}
		return currentVersion;
	}

	/**
	 * The VersionInfo is created only when a recognised child appears, so a version element
	 * without name, description or lastest-version yields null and no prompt. A repeated child
	 * overwrites the earlier value.
	 */
	private VersionInfo parseVersionInfo(Node node) {
		VersionInfo versionInfo = null;
		NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();

		for (int i = 0; i < total; i++) {
			Node childNode = dataNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name = childNode.getNodeName();
				String value = childNode.getTextContent();
				if (value != null) {
					value = value.trim();
				}
				if ("name".equalsIgnoreCase(name)) {
					if (versionInfo == null) {
						versionInfo = new VersionInfo();
					}
					versionInfo.setName(value);
				} else if ("description".equalsIgnoreCase(name)) {
					if (versionInfo == null) {
						versionInfo = new VersionInfo();
					}
					versionInfo.setDescription(value);
				} else if ("lastest-version".equalsIgnoreCase(name)) {
					if (versionInfo == null) {
						versionInfo = new VersionInfo();
					}
					versionInfo.setLastestVersion(value);
				}
			}
		}

		if (versionInfo != null) {
			// The installed version is attached here so hasNewVersion can compare both values
			// inside VersionInfo.
			versionInfo.setCurrentVersion(getCurrentVersion());
		}

		return versionInfo;
	}

	/**
	 * A failing entry is logged and dropped while the rest are kept; for example ratio "abc"
	 * throws NumberFormatException in parseAdsInfo and only that ads element is lost.
	 */
	private List<AdsInfo> parseAdsInfos(Node node) {
		List<AdsInfo> lstAds = new ArrayList<AdsInfo>();
		NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();

		for (int i = 0; i < total; i++) {
			Node childNode = dataNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name = childNode.getNodeName();

				if ("ads".equalsIgnoreCase(name)) {
					try {
						AdsInfo ads = parseAdsInfo(childNode);
						if (ads != null) {
							lstAds.add(ads);
						}
					} catch (Exception ex) {
						LogUtils.logError(
								"Error when parsing AdsBannerSetting", ex);
					}
				}
			}
		}
		return lstAds;
	}

	/**
	 * Unknown children are ignored; for a missing child the setter is never called, so that field
	 * keeps whatever default AdsInfo gives it.
	 */
	private AdsInfo parseAdsInfo(Node node) {
		AdsInfo adsInfo = new AdsInfo();
		NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();

		for (int i = 0; i < total; i++) {
			Node childNode = dataNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name = childNode.getNodeName();
				String value = childNode.getTextContent();
				if (value != null) {
					value = value.trim();
				}
				if ("net-type".equalsIgnoreCase(name)) {
					adsInfo.setNetTypeStr(value);
				} else if ("ratio".equalsIgnoreCase(name)) {
					// Integer.parseInt throws on empty or non-numeric text, which discards the
					// whole entry in parseAdsInfos.
					adsInfo.setRatio(Integer.parseInt(value));
				} else if ("account-id".equalsIgnoreCase(name)) {
					adsInfo.setAccountId(value);
				} else if ("app-id".equalsIgnoreCase(name)) {
					adsInfo.setAppId(value);
				} else if ("ads-unit-id".equalsIgnoreCase(name)) {
					adsInfo.setAdsUnitId(value);
				} else if ("location-support".equalsIgnoreCase(name)) {
					// Boolean.parseBoolean is true only for "true" in any case; "yes", "1" or an
					// empty value give false.
					adsInfo.setLocationSupported(Boolean.parseBoolean(value));
				} else if("show-ads-back".equalsIgnoreCase(name)) {
					adsInfo.setShowAdsWhenBack(Boolean.parseBoolean(value));
				} else if("ads-counter-mode".equalsIgnoreCase(name)) {
					adsInfo.setShowAdsInCounterMode(Boolean.parseBoolean(value));
				}
			}
		}

		return adsInfo;
	}
	
	/**
	 * Mirrors parseAdsInfos: each ads child is parsed on its own, and one that throws is logged
	 * and left out.
	 */
	private List<MyAdsInfo> parseMyAdsInfos(Node node) {
		List<MyAdsInfo> myAds = new ArrayList<MyAdsInfo>();
		NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();

		for (int i = 0; i < total; i++) {
			Node childNode = dataNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name = childNode.getNodeName();

				if ("ads".equalsIgnoreCase(name)) {
					try {
						MyAdsInfo ads = parseMyAdsInfo(childNode);
						if (ads != null) {
							myAds.add(ads);
						}
					} catch (Exception ex) {
						LogUtils.logError(
								"Error when parsing MyAdsSetting", ex);
					}
				}
			}
		}
		return myAds;
	}

	private MyAdsInfo parseMyAdsInfo(Node node) {
		MyAdsInfo myAds = new MyAdsInfo();
		NodeList dataNodes = node.getChildNodes();
		int total = dataNodes.getLength();

		for (int i = 0; i < total; i++) {
			Node childNode = dataNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				String name = childNode.getNodeName();
				String value = childNode.getTextContent();
				if (value != null) {
					value = value.trim();
				}
				if("app-name".equalsIgnoreCase(name)) {
					myAds.setAppName(value);
				} else if("package-name".equalsIgnoreCase(name)) {
					myAds.setPackageName(value);
				} else if("main-activity".equalsIgnoreCase(name)) {
					myAds.setMainActivity(value);
				} else if ("ratio".equalsIgnoreCase(name)) {
					// An empty or non-numeric ratio throws here and drops this promoted-app entry.
					myAds.setRatio(Integer.parseInt(value));
				} else if("high-priority".equalsIgnoreCase(name)) {
					myAds.setHighPriority(Boolean.parseBoolean(value));
				} else if("title".equalsIgnoreCase(name)) {
					myAds.setTitle(value);
				} else if("description".equalsIgnoreCase(name)) {
					myAds.setDescription(value);
				}
			}
		}

		return myAds;
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, such as the UI thread; the task is created and started only when the runnable
	 * fires after timeDelay milliseconds.
	 */
	public static void checkAppInfo(final Activity act, final String appInfoUrl, long timeDelay, final AppInfoListener listener) {
		Runnable runnable = new Runnable() {
		    public void run() {
		    	checkAppInfo(act, appInfoUrl, listener);
		    }
		};

		Handler myHandler = new Handler();
		myHandler.postDelayed(runnable, timeDelay);
	}
	
	public static void checkAppInfo(Activity act, String appInfoUrl, long timeDelay) {
		checkAppInfo(act, appInfoUrl, timeDelay, null);
	}

	/**
	 * onVersion is reached from onPostExecute, and runOnUiThread keeps the dialog on the UI
	 * thread. The listener passed in receives onFinish from onPostExecute.
	 */
	public static void checkAppInfo(final Activity act, final String appInfoUrl, final AppInfoListener listener) {
		CheckAppInfoTask task = new CheckAppInfoTask(act, appInfoUrl);
		task.setVersionListener(new AppVersionListener() {				
			@Override
			public void onVersion(final VersionInfo versionInfo, final boolean hasNewVersion) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (hasNewVersion) {
							String currentVersion = versionInfo
									.getCurrentVersion();
							String description = versionInfo
									.getDescription();
							String strAppUpdate = null;
							// With a description, the message format gets three arguments:
							// current, latest and description; without one, the default format
							// gets only current and latest.
							if (description != null
									&& description.length() > 0) {
								String strAppUpdateF = act
										.getString(R.string.app_update_message);
								strAppUpdate = String
										.format(strAppUpdateF,
												currentVersion,
												versionInfo
														.getLastestVersion(),
												description);
							} else {
								String strAppUpdateF = act
										.getString(R.string.app_update_message_default);
								strAppUpdate = String
										.format(strAppUpdateF,
												currentVersion,
												versionInfo
														.getLastestVersion());
							}
							GUIUtils.showConfirmDialog(
									act,
									act.getString(R.string.app_update_title),
									strAppUpdate,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Runs when the dialog's click listener fires; closing
											// the dialog another way leaves the app as it is.
											AppUtils.upgradeMyApp(act);
										}
									});
						}
					}
				});
			}
		});
		task.setAppInfoListener(listener);
		task.execute();
	}


	/**
	 * Inner, non-static class, so each instance holds a reference to its enclosing task;
	 * parseVersionInfo fills it and onPostExecute reads it.
	 */
	public class VersionInfo {
		private String name;
		private String description;
		private String currentVersion;
		private String lastestVersion;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getCurrentVersion() {
			return currentVersion;
		}

		public void setCurrentVersion(String currentVersion) {
			this.currentVersion = currentVersion;
		}

		public String getLastestVersion() {
			return lastestVersion;
		}

		public void setLastestVersion(String lastestVersion) {
			this.lastestVersion = lastestVersion;
		}

		/**
		 * True when a latest version is set and either the current version is unknown or the
		 * latest comes after it. The dot-separated parts are compared in turn, as numbers where
		 * both are digits, so "1.10" comes after "1.9"; a missing part counts as "0".
		 */
		public boolean hasNewVersion() {
			boolean hasNewVersion = false;
			if (lastestVersion != null) {
				if (currentVersion == null) {
					hasNewVersion = true;
				} else {
					// Compares part by part and stops at the first part that differs. For latest
					// "2.0.3" and current "2.0": parts 2 and 2 match, 0 and 0 match, then 3
					// against the padded "0" gives a positive result, so the method returns true.
					String[] lastest = lastestVersion.split("\\."), current = currentVersion.split("\\.");
					int cmp = 0;
					for (int i = 0; cmp == 0 && i < Math.max(lastest.length, current.length); i++) {
						String l = i < lastest.length ? lastest[i] : "0", c = i < current.length ? current[i] : "0";
						// BigInteger keeps long runs of digits from overflowing. If either part
						// has non-digits, the parts are compared as plain strings, so "10" against
						// "9a" is negative because '1' sorts before '9'.
						cmp = l.matches("\\d+") && c.matches("\\d+") ? new BigInteger(l).compareTo(new BigInteger(c)) : l.compareTo(c);
					}
					// Equal versions such as "2.0" and "2" leave cmp at 0, so no new version is
					// reported.
					hasNewVersion = cmp > 0;
				}
			}
			return hasNewVersion;
		}
	}
}
