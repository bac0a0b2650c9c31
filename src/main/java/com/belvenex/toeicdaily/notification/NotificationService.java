/*
 * Posts a vocabulary notification for a randomly picked word, but only when the current hour is
 * one of the user's configured notification hours. Each public notify method follows the same
 * path. It checks the hour gate and fetches a WordInfo from the current word database. It puts the
 * word id into the intent that launches MainActivity and builds text from the word's definition,
 * meaning, examples and forms according to ConfigManager switches. Finally it posts under one
 * fixed id, so a newer word replaces the earlier one in the notification bar. The four variants
 * differ only in layout: plain text, big text, inbox lines or a custom RemoteViews; onHandleIntent
 * uses the big-text variant.
 */
package com.belvenex.toeicdaily.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.melrilin.lib.applib.LogUtils;
import com.belvenex.toeicdaily.MainActivity;
import com.belvenex.toeicdaily.R;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.lib.DBWordEngine;
import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.lib.ExampleItem;
import com.belvenex.toeicdaily.lib.WordInfo;
import com.belvenex.toeicdaily.lib.WordItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;

public class NotificationService extends IntentService {
	/**
	 * Shared by every variant; because notify is always called with this id, a new post updates
	 * the existing notification instead of adding a second one.
	 */
	private static final int NOTIFICATION_ID = 1;
	
	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public NotificationService() {
		super("Toeic Learning Daily Notification");
	}
	
	/**
	 * IntentService runs this on its worker thread, so the database read in getRandomWordInfo
	 * stays off the main thread; the incoming intent's contents are not read.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationService.notifyWithBigTextStyle(this.getApplicationContext());
	}	
	
	/**
	 * Builds a single-line notification whose title comes from getNotificationTitle and whose text
	 * comes from getNotificationContentSimple, which falls back from definition to forms to the
	 * first example.
	 */
	public static void notifySimple(Context context)
	{
		// Returns without posting when word notifications are switched off or the current hour is
		// not in the configured set.
		if (isNotifyHour(context)==false)
			return;
			
		try {
			
			WordInfo wordInfo = getRandomWordInfo(context);
			Bundle bundle = new Bundle();
			
			// The word id is added only when a word was found; otherwise MainActivity receives an
			// empty extras bundle.
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				bundle.putInt(ConfigManager.PREF_KEYWORD_ID, wordInfo.getOriginalWord().getId());
			
			String contentTitle = getNotificationTitle(wordInfo);
			String contentText = getNotificationContentSimple(wordInfo, context);
			String tickerText = context.getString(R.string.notification_word_title);
			
			// With a word present the ticker reads like "<notification_word_title>: abandon";
			// without one it is the resource string alone.
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				tickerText = tickerText + ":" + " " + wordInfo.getOriginalWord().getKeyword();
			
			Resources res = context.getResources();
			// The alarm ringtone URI is used as the sound.
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			
			Intent mIntent = new Intent(context, MainActivity.class);
			mIntent.putExtras(bundle);
			
			// Request code 0 with FLAG_UPDATE_CURRENT makes every post share one PendingIntent
			// whose extras are replaced, so tapping opens MainActivity with the latest word id.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
		    Notification notification = new NotificationCompat.Builder(context)
		    	.setContentIntent(contentIntent)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
		        .setTicker(tickerText)
		        .setAutoCancel(true)
		        .setPriority(8)
		        .setSound(soundUri)
		        .setContentTitle(contentTitle)
    			.setContentText(contentText)
    			.build();
		    
		    // These are ORed onto the built notification, so they add to the flags and defaults
		    // the builder already set; the LED then blinks 800 ms on and 1000 ms off.
		    notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		    notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		    notification.ledARGB = 0xffffa500;
		    notification.ledOnMS = 800;
		    notification.ledOffMS = 1000;
		    
		    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    
		    // Posting has its own try so a failure in the notification manager is logged with a
		    // different message from a failure while building.
		    try {
		    	mNotificationManager.notify(NOTIFICATION_ID, notification);	
		    } catch (Exception ex) {
		    	LogUtils.logError("Error when notify to notification bar", ex);
		    }
		    
		    LogUtils.logInfo("Notifications sent.");
		} catch (Exception ex) {
			LogUtils.logError("Unable to notify new word", ex);
		}
	}
	
	/**
	 * The collapsed view shows the same title and text as notifySimple. The expanded view shows
	 * getNotificationContent, which puts definition, all examples and forms on separate lines.
	 */
	public static void notifyWithBigTextStyle(Context context) {
		if (!isNotifyHour(context)) return;
		
		try {
			WordInfo wordInfo = getRandomWordInfo(context);
			Bundle bundle = new Bundle();
			
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				bundle.putInt(ConfigManager.PREF_KEYWORD_ID, wordInfo.getOriginalWord().getId());
			
			String contentTitle = getNotificationTitle(wordInfo);
			String bigText = getNotificationContent(wordInfo, context);
			String tickerText = context.getString(R.string.notification_word_title);
			
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				tickerText = tickerText + ":" + " " + wordInfo.getOriginalWord().getKeyword();
			
			Intent mIntent = new Intent(context, MainActivity.class);
			mIntent.putExtras(bundle);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Resources res = context.getResources();
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			
			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
			notiBuilder.setContentIntent(contentIntent);
			notiBuilder.setSmallIcon(R.drawable.ic_launcher);
			
			notiBuilder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
			notiBuilder.setTicker(tickerText);
			notiBuilder.setAutoCancel(true);
			notiBuilder.setPriority(8);
			notiBuilder.setSound(soundUri);
			notiBuilder.setContentTitle(getNotificationTitle(wordInfo));
			notiBuilder.setContentText(getNotificationContentSimple(wordInfo, context));
			
			// The style wraps the builder, and building through the style below is what applies
			// the expanded big-text layout.
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(notiBuilder);
			bigStyle.setBigContentTitle(contentTitle);
			bigStyle.bigText(bigText);
			
			Notification notification = bigStyle.build();
			
			notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			notification.ledARGB = 0xffffa500;
            notification.ledOnMS = 800;
            notification.ledOffMS = 1000;
			
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			try {
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			}catch (Exception ex) {
				LogUtils.logError("Error when notify to notification bar", ex);
			}
			
			LogUtils.logInfo("Notifications sent.");
		} catch (Exception ex) {
			LogUtils.logError("Unable to notify new word", ex);
		}
	}
	
	/**
	 * The expanded view lists one inbox line for the definition, one per example and one for the
	 * forms, in that order.
	 */
	public static void notifyWithInboxStyle(Context context){
		if (!isNotifyHour(context)) return;
		
		try {
			WordInfo wordInfo = getRandomWordInfo(context);
			Bundle bundle = new Bundle();
			
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				bundle.putInt(ConfigManager.PREF_KEYWORD_ID, wordInfo.getOriginalWord().getId());
			
			String tickerText = context.getString(R.string.notification_word_title);
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				tickerText = tickerText + ":" + " " + wordInfo.getOriginalWord().getKeyword();
			
			Intent mIntent = new Intent(context, MainActivity.class);
			mIntent.putExtras(bundle);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Resources res = context.getResources();
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			
			NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);
			notiBuilder.setContentIntent(contentIntent);
			notiBuilder.setSmallIcon(R.drawable.ic_launcher);
			notiBuilder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher));
			notiBuilder.setTicker(tickerText);
			notiBuilder.setAutoCancel(true);
			notiBuilder.setPriority(8);
			notiBuilder.setSound(soundUri);
			notiBuilder.setContentTitle(getNotificationTitle(wordInfo));
			notiBuilder.setContentText(getNotificationContentSimple(wordInfo, context));
			
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notiBuilder);
			inboxStyle.setBigContentTitle(getNotificationTitle(wordInfo));
			
		    // getNotificationDefinition may return null, so the line is added only when it has
		    // text.
		    String strDef = getNotificationDefinition(wordInfo, context); 
		    if (strDef != null && strDef.length() > 0)
		    	inboxStyle.addLine(strDef);
		    
		    WordItem word = wordInfo.getOriginalWord();
		    // Notify Example
		    if (word.getExamples()!=null && word.getExamples().size()>0 && ConfigManager.isNotifyShowExample(context)) {
		    	ArrayList<ExampleItem> examplelList= word.getExamples();
				String strExample = "";
	    		
				for (ExampleItem ex : examplelList) {
					// strExample is reassigned, not appended, on each pass, so each example
					// becomes its own inbox line, e.g. " - He left early (translation)".
					strExample = " - " + ex.getOriginalData();
					
					if (ConfigManager.isShowVietnamese(context) && ex.getTranlatedData()!=null)
						strExample += " (" + ex.getTranlatedData() + ")";
					
					inboxStyle.addLine(strExample);
				}
		    }
			
			//Notification Form
			String strForm = getNotificationForm(wordInfo, context);
			// Forms come last as a single line joined with "; ".
			if (strForm != null && strForm.length() > 0)
				inboxStyle.addLine(strForm);
		    
		    Notification notification = inboxStyle.build();
		    
		    notification.flags |= Notification.FLAG_SHOW_LIGHTS |Notification.FLAG_AUTO_CANCEL;
		    notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		    notification.ledARGB = 0xffffa500;
		    notification.ledOnMS = 800;
		    notification.ledOffMS = 1000;
		    
		    NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		    
		    try {
		    	mNotificationManager.notify(NOTIFICATION_ID, notification);
		    } catch (Exception ex) {
		    	LogUtils.logError("Error when notify to notification bar", ex);
		    }
		    
		    LogUtils.logInfo("Notifications sent.");
		} catch(Exception ex) {
			LogUtils.logError("Unable to notify new word", ex);
		}
	}
	
	/**
	 * Fills the notification_custom layout view by view and hides a view with GONE when its
	 * section has no text, so empty rows take no space.
	 */
	public static void notifyWithRemoteViews(Context context) {
		if (!isNotifyHour(context)) return;
		
		try {
			WordInfo wordInfo = getRandomWordInfo(context);
			Bundle bundle = new Bundle();
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				bundle.putInt(ConfigManager.PREF_KEYWORD_ID, wordInfo.getOriginalWord().getId());
			
			WordItem word = wordInfo.getOriginalWord();
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom);
			
			//get Title
			String strTitle = word.getKeyword() + " (" + word.getPartsOfSpeech() + ")";
			// The title is keyword plus part of speech, e.g. "abandon (verb)"; the phonetic gets
			// its own view below.
			remoteViews.setTextViewText(R.id.notificationTitle, strTitle);
			
			//get Phonetic
			if (word.getPhonetic()!=null)
				remoteViews.setTextViewText(R.id.notificationPhonetic, "/" + word.getPhonetic() + "/");
			else
				remoteViews.setViewVisibility(R.id.notificationPhonetic, View.GONE);
			
			//get Definition+Meaning
			String definition = word.getDefinition();
			String meaning = word.getMeaning();
			// The merge works like this. When a definition and meaning both exist and
			// isShowVietnamese is on, the result is "to leave (M)". With the setting off, the
			// definition is shown alone. With no definition, the meaning is used only if the
			// setting is on. Otherwise the definition view is hidden.
			if (definition !=null && definition.length() > 0) {
				if (ConfigManager.isShowVietnamese(context) && meaning!=null && meaning.length() > 0)
					definition = definition + " (" + meaning + ")";
			} else if (ConfigManager.isShowVietnamese(context) && meaning!=null && meaning.length() > 0)
				definition = meaning;
			
			if (definition!=null && definition.length() >0)
				remoteViews.setTextViewText(R.id.notificationDefinition, definition);
			else
				remoteViews.setViewVisibility(R.id.notificationDefinition, View.GONE);
			
			//get Examples
			if (word.getExamples()!=null && word.getExamples().size() > 0 && ConfigManager.isNotifyShowExample(context)) {
				ArrayList<ExampleItem> examplelList = word.getExamples();
				// All examples share one text view: the header, then each example on a new line
				// prefixed by "- ".
				String strExample = "Examples:";
				
				for (ExampleItem ex : examplelList) {
					strExample = strExample + "\n- " + ex.getOriginalData();
					
					if (ConfigManager.isShowVietnamese(context) && ex.getTranlatedData()!=null)
						strExample = strExample + " (" + ex.getTranlatedData() + ")";
				}
				
				remoteViews.setTextViewText(R.id.notificationExamples, strExample);
			} else 
				remoteViews.setViewVisibility(R.id.notificationExamples, View.GONE);
			
			// Unlike getNotificationForm, this list shows only keywords, with no part of speech,
			// e.g. "Forms: abandoned; abandonment".
			if (wordInfo.getForms()!=null && wordInfo.getForms().size() > 0 && ConfigManager.isNotifyShowForm(context)) {
				ArrayList<WordItem> formList = wordInfo.getForms();
				String strForm = "Forms: ";
				int formNum = 0;
				for (WordItem fm : formList) {
					if (formNum > 0)
						strForm += "; ";
					
					strForm += fm.getKeyword();
					
					formNum++;
				}
				
				remoteViews.setTextViewText(R.id.notificationForms, strForm);
			} else 
				remoteViews.setViewVisibility(R.id.notificationForms, View.GONE);
			
			Intent mIntent = new Intent(context, MainActivity.class);
			mIntent.putExtras(bundle);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 
					0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			String tickerText = context.getString(R.string.notification_word_title);
			if (wordInfo!=null && wordInfo.getOriginalWord()!=null)
				tickerText = tickerText + ":" + " " + wordInfo.getOriginalWord().getKeyword();
			
			Resources res = context.getResources();
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			
			// The builder gets no title or text here; the RemoteViews assigned to contentView
			// after build supplies the visible content.
			Notification notification = new NotificationCompat.Builder(context)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher)
		        .setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
				.setTicker(tickerText)
				.setAutoCancel(true)
				.setPriority(8)
				.setSound(soundUri)
				.build();
			
			notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			notification.ledARGB = 0xffffa500;
			notification.ledOnMS = 800;
			notification.ledOffMS = 1000;
			notification.contentView = remoteViews;
			
			NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			try {
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			} catch (Exception ex) {
				LogUtils.logError("Error when notify to notification bar", ex);
			}
			
			LogUtils.logInfo("Notifications sent.");			
		} catch (Exception ex) {
			LogUtils.logError("Unable to notify new word", ex);
		}
	}
	
	/**
	 * Opens a DataManager and asks its current word engine for a random WordInfo, or returns null
	 * when the database cannot be opened.
	 */
	private static WordInfo getRandomWordInfo(Context context) {
		DataManager dataManager = new DataManager(context);
		
		if (dataManager.open()==false)
			return null;
		
		DBWordEngine wordEngine = dataManager.getCurrentDBWordEngine();
		
		return wordEngine.getRandomWordInfo();
	}
	
	/**
	 * Returns true only when word notifications are enabled and the current local hour (0–23) is
	 * in the configured set. For example, with {8, 20} it is true at 20:15 and false at 21:00.
	 */
	private static boolean isNotifyHour(Context context) {
		if (ConfigManager.isNotifyNewWord(context)==false)
			return false;
		
		int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		boolean bResult = false;
		
		Set<Integer> notifyHourSet = ConfigManager.getNotifyTimes(context);
		for (Integer hour : notifyHourSet){
			// hour is an Integer and currentHour an int, so == unboxes and compares values rather
			// than references.
			if (hour==currentHour){
				bResult = true;
				break;
			}
		}
		
		return bResult;
	}
	
	/**
	 * Produces "keyword /phonetic/ (part of speech)", e.g. "abandon /x/ (v)". The phonetic part is
	 * skipped when it is null or empty, while the part of speech is always appended.
	 */
	private static String getNotificationTitle(WordInfo wordInfo) {
		String strTitle = "";
		
		WordItem word = wordInfo.getOriginalWord();
		strTitle = word.getKeyword();
		
		// Notify Phonetic
		if (word.getPhonetic()!=null && word.getPhonetic().length() > 0) {
			strTitle += " /" + word.getPhonetic() + "/";
		}
		
		strTitle += " (" + word.getPartsOfSpeech() + ")";
		
		return strTitle;
	}
	
	/**
	 * Returns the first non-empty choice in a fallback chain. For a definition "to leave" and
	 * meaning "M" with isShowVietnamese on, it returns "to leave (M)". With no definition and the
	 * setting off, content stays null. It then becomes "Forms: abandoned (adj); abandonment (n)"
	 * if forms are enabled, or else the first example. The result can still be null or empty.
	 */
	private static String getNotificationContentSimple(WordInfo wordInfo, Context context) {
		WordItem word = wordInfo.getOriginalWord();
		
		String definition = word.getDefinition();
		String meaning = word.getMeaning();
		
		String strContent = definition;
		
		if (definition !=null && definition.length() > 0) {
			if (ConfigManager.isShowVietnamese(context) && meaning!=null && meaning.length() > 0)
				strContent = strContent + " (" + meaning + ")";
		} else if (ConfigManager.isShowVietnamese(context) && meaning!=null && meaning.length() > 0)
			strContent = meaning;
		
		// Forms are tried only when the definition and meaning produced nothing.
		if (strContent==null || strContent.length()==0) {
			// Notify Form
			if (wordInfo.getForms()!=null && wordInfo.getForms().size() > 0 && ConfigManager.isNotifyShowForm(context)) {
				ArrayList<WordItem> formList = wordInfo.getForms();
				String strForm = "Forms: ";
				int formNum = 0;
				for (WordItem fm : formList) {
					if (formNum > 0)
						strForm += "; ";
					
					strForm += fm.getKeyword() + " (" + fm.getPartsOfSpeech() + ")"; 
					
					formNum++;
				}
				
				strContent = strForm;
			}
		}
		
		if (strContent==null || strContent.length()==0) {
			// Notification Example
			if (word.getExamples()!=null && word.getExamples().size() > 0 && ConfigManager.isNotifyShowExample(context)) {
				ArrayList<ExampleItem> examplelList= word.getExamples();
				// Only the first example is used, keeping the collapsed text to one entry.
				ExampleItem ex = examplelList.get(0);

				strContent = "Examples: " + ex.getOriginalData();
				
				if (ConfigManager.isShowVietnamese(context) && ex.getTranlatedData()!=null)
					strContent += " (" + ex.getTranlatedData() + ")";
			}
		}
		
		return strContent;
	}
	
	/**
	 * Joins the non-empty parts with newlines, with no leading or trailing newline, and returns an
	 * empty string when all three are absent.
	 */
	private static String getNotificationContent(WordInfo wordInfo, Context context) {
		String content = "";
		
		//Notification Definition
		String strDef = getNotificationDefinition(wordInfo, context);
		if (strDef != null && strDef.length() > 0)
			content += strDef;
		
		//Notification Example
		String strExample = getNotificationExample(wordInfo, context);
		if (strExample != null && strExample.length() > 0) {
			if (content.length() >0 )
				content += "\n";
			
			content += strExample;
		}
		
		//Notification Form
		String strForm = getNotificationForm(wordInfo, context);
		if (strForm != null && strForm.length() > 0) {
			if (content.length() >0 )
				content += "\n";
			
			content += strForm;
		}
		
		return content;
	}
	
	/**
	 * Unlike getNotificationContentSimple, this tests only for null. An empty definition is
	 * therefore kept and the meaning appended, giving " (M)". It returns null when there is no
	 * definition and no meaning is shown.
	 */
	private static String getNotificationDefinition(WordInfo wordInfo, Context context) {
		String strDefinition = null;
		WordItem word = wordInfo.getOriginalWord();
		
		if (word.getDefinition() != null) {
			strDefinition = word.getDefinition();
			
			if (ConfigManager.isShowVietnamese(context) && word.getMeaning() != null)
				strDefinition += " (" + word.getMeaning() + ")";
		} else {
			if (ConfigManager.isShowVietnamese(context) && word.getMeaning() != null){
				strDefinition = word.getMeaning(); 
			}	
		}
		
		return strDefinition;
	}
	
	/**
	 * Returns null when there are no examples or examples are switched off. Otherwise it returns
	 * "Examples:" followed by each example on its own "- " line, each with an optional translation
	 * in parentheses.
	 */
	private static String getNotificationExample(WordInfo wordInfo, Context context) {
		String strExample = null;
		WordItem word = wordInfo.getOriginalWord();
		
		if (word.getExamples()!=null && word.getExamples().size() > 0 && ConfigManager.isNotifyShowExample(context)) {
			ArrayList<ExampleItem> examplelList= word.getExamples();
			strExample = "Examples:";
			for (ExampleItem ex : examplelList) {
				strExample += "\n- " + ex.getOriginalData();
				
				if (ConfigManager.isShowVietnamese(context) && ex.getTranlatedData()!=null)
					strExample += " (" + ex.getTranlatedData() + ")";
			}
		}
		
		return strExample;
	}
	
	/**
	 * Returns null when there are no forms or forms are switched off. Otherwise it returns "Forms:
	 * a (adj); b (n)".
	 */
	private static String getNotificationForm(WordInfo wordInfo, Context context) {
		String strForm = null;
		
		if (wordInfo.getForms()!=null && wordInfo.getForms().size() > 0 && ConfigManager.isNotifyShowForm(context)) {
			ArrayList<WordItem> formList = wordInfo.getForms();
			
			strForm = "Forms: ";
			int formNum = 0;
			
			for (WordItem fm : formList){
				// formNum only serves to leave out the separator before the first entry.
				if (formNum > 0)
					strForm += "; ";
				
				strForm += fm.getKeyword() + " (" + fm.getPartsOfSpeech() + ")"; 
				
				formNum++;
			}
		}
		
		return strForm;
	}
}
