package com.belvenex.toeicdaily;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.tts.TTSLiteService;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.lib.DBWordEngine;
import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.lib.WordInfo;
import com.belvenex.toeicdaily.lib.WordItem;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is a base class that extends from AppWidgetProvider class.
 * This class provide common functions that are used by all widgets of the app. 
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider {
    
    /**
     * The plain and _EX actions mirror each other; the _EX variants make the shared handlers read
     * and write the Ex keyword settings instead of the plain ones.
     */
    protected static final String WIDGET_ACTION_APP_CLICK = "com.belvenex.toeictdaily.intent.action.WIDGET_CLICK";
    protected static final String WIDGET_ACTION_APP_CLICK_EX ="com.belvenex.toeictdaily.intent.action.WIDGET_CLICK_EX";
    
    protected static final String WIDGET_ACTION_KEYWORD_RELOAD = "com.belvenex.toeictdaily.intent.action.KEYWORD_RELOAD";
    protected static final String WIDGET_ACTION_KEYWORD_RELOAD_EX = "com.belvenex.toeictdaily.intent.action.KEYWORD_RELOAD_EX";
    
    protected static final String WIDGET_ACTION_VIEW_MAIN = "com.belvenex.toeictdaily.intent.action.VIEW_MAIN";
    protected static final String WIDGET_ACTION_VIEW_MAIN_EX = "com.belvenex.toeictdaily.intent.action.VIEW_MAIN_EX";
    
    protected static final String WIDGET_ACTION_VIEW_CAT = "com.belvenex.toeictdaily.intent.action.VIEW_CAT";
    protected static final String WIDGET_ACTION_VIEW_CAT_EX = "com.belvenex.toeictdaily.intent.action.VIEW_CAT_EX";
    
    protected static final String WIDGET_ACTION_PRONUNCIATION = "com.belvenex.toeictdaily.intent.action.PRONUNCIATION";
    protected static final String WIDGET_ACTION_PRONUNCIATION_EX = "com.belvenex.toeictdaily.intent.action.PRONUNCIATION_EX";
    
    // The intents below is used by setting activity to send broadcasts to all widgets
    
    /** this is a action that the widget will update ui data to default */
    public static final String WIDGET_ACTION_SETTING_CHANGE_DATA = "com.belvenex.toeictdaily.intent.action.RELOAD_DATA";
    
    /** this is a action that the widget will update ui when the category was changed */
    public static final String WIDGET_ACTION_SETTING_CHANGE_CATEGORY = "com.belvenex.toeictdaily.intent.action.UPDATE_CATEGORY";
    
    /** this is a action that the widget will update ui when the user change settings but the category isn't changed */
    public static final String WIDGET_ACTION_SETTING_CHANGE_UI = "com.belvenex.toeictdaily.intent.action.UPDATE_UI";
    
    /**
     * Kept only on this provider object and never persisted, so a fresh instance starts null and
     * its first update always runs.
     */
    protected Date lastModifiedDate = null;
    
    protected RemoteViews remoteView = null;
    
    public BaseWidgetProvider(){
    }
    
    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
     */
    @Override
    public void onEnabled(Context context){
        super.onEnabled(context);
    }
    
    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
    
    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    
    
    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	// A system update both restyles the views and moves on to a new word.
    	update(context, appWidgetManager, appWidgetIds, true, true);
    }
    
    /* (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        // Read before dispatch because the stored keyword ID and keyword are looked up per data
        // set.
        int dataId = ConfigManager.getDataId(context);
        
        String action = intent.getAction();
        
        if(BaseWidgetProvider.WIDGET_ACTION_APP_CLICK.equals(action) ||
    			BaseWidgetProvider.WIDGET_ACTION_APP_CLICK_EX.equals(action) ){
            
            // start activity details word
        	
            Intent i = new Intent(context, WordInfoPopupActivity.class);
            
            // Required because this starts an activity from a receiver context, not from an
            // Activity; without it startActivity throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            int kwId = 0;
            if(BaseWidgetProvider.WIDGET_ACTION_APP_CLICK.equals(action)){
                kwId = ConfigManager.getWidgetKeywordID(context, dataId);
            }else{
                kwId = ConfigManager.getWidgetExKeywordID(context, dataId);
            }
            // The extra name "KeywordID" is the contract with WordInfoPopupActivity and must stay
            // in step with what it reads.
            i.putExtra(WordInfoPopupActivity.KEYWORD_ID, kwId);
            context.startActivity(i);
            
        }else if(BaseWidgetProvider.WIDGET_ACTION_VIEW_MAIN.equals(action) ||
    			BaseWidgetProvider.WIDGET_ACTION_VIEW_MAIN_EX.equals(action) ){
        	
            // start the main activity
            
            Intent i = new Intent(context, MainActivity.class);
            
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            context.startActivity(i);
            
        }else if(BaseWidgetProvider.WIDGET_ACTION_VIEW_CAT.equals(action) ||
    			BaseWidgetProvider.WIDGET_ACTION_VIEW_CAT_EX.equals(action) ){
            
            // start the main activity with the current keyword
            Intent i = new Intent(context, MainActivity.class);
            
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();
            
            int kwId = 0;
            if(BaseWidgetProvider.WIDGET_ACTION_VIEW_CAT.equals(action)){
                kwId = ConfigManager.getWidgetKeywordID(context, dataId);
            }else{
                kwId = ConfigManager.getWidgetExKeywordID(context, dataId);
            }
            
            // The main activity receives the keyword under "PREF_KEYWORD_ID", a different key from
            // the popup's "KeywordID".
            extras.putInt(ConfigManager.PREF_KEYWORD_ID, kwId);
            i.putExtras(extras);
            context.startActivity(i);
            
        }else if(BaseWidgetProvider.WIDGET_ACTION_PRONUNCIATION.equals(action) ||
    			BaseWidgetProvider.WIDGET_ACTION_PRONUNCIATION_EX.equals(action) ){
            // start the text-to-speech service for the current keyword
            Intent i = new Intent(context, TTSLiteService.class);
            
            String keyword = "";
            if(BaseWidgetProvider.WIDGET_ACTION_PRONUNCIATION.equals(action)){
                keyword = ConfigManager.getWidgetKeyword(context, dataId);
            }else{
                keyword = ConfigManager.getWidgetExKeyword(context, dataId);
            }
            
            i.putExtra(TTSLiteService.KEYWORD_NAME, keyword);
            i.putExtra(TTSLiteService.LANGUAGE_NAME, ConfigManager.getTTSLanguage(context));
            
            context.startService(i);
            
        }else if( BaseWidgetProvider.WIDGET_ACTION_KEYWORD_RELOAD.equals(action) ||
    			BaseWidgetProvider.WIDGET_ACTION_KEYWORD_RELOAD_EX.equals(action) ){
        	
        	// Reload, category change and data change all restyle and advance the word. Like every
        	// call to update, they do nothing if the last refresh is younger than the configured
        	// interval.
        	this.update(context, true, true);
            
        }else if( BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_CATEGORY.equals(action) ){
        	
        	this.update(context, true, true);
        	
        }else if( BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_UI.equals(action) ){
        	
        	// A UI-only change restyles the views but keeps the current word, because isNewWord is
        	// false.
        	this.update(context, true, false);
        	
        }else if( BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_DATA.equals(action) ){
        	
        	this.update(context, true, true);
        	
        }else{
            // Anything else, including the system's widget update broadcasts, goes to
            // AppWidgetProvider, which dispatches to onUpdate, onDeleted and the other callbacks.
            super.onReceive(context, intent);
        }
    }
    
    /**
     * This method is only used to refresh data for the widgets.
     * @param context
     * @param isUpdateUI True to force reload UI of the widget
     */
    protected void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean isUpdateUI, boolean isNewWord){
    	// Throttle: elapsed milliseconds divided by 3.6E06 gives hours as a double, e.g. 5,400,000
    	// ms gives 1.5 h. With an interval of 2 that refresh is skipped. Integer division would
    	// have truncated it to 1.
    	if(lastModifiedDate != null){
    		Date curDate = new Date();
            double diffHours = (curDate.getTime() - lastModifiedDate.getTime())/3.6E06;
            if(diffHours < ConfigManager.getWidgetUpdateHours(context))
            	return;	// no need to refresh data of the widget because it was updated within the configured interval.
    	}
    	
    	// Create the views for the widget; when the data can't be opened, the widget keeps what
    	// it shows and the refresh is not recorded.
		RemoteViews newView = createWidgetContent(context, remoteView, isUpdateUI, isNewWord);
		if(newView == null)
			return;
		remoteView = newView;
		
		 // Update the widget
        appWidgetManager.updateAppWidget(appWidgetIds, remoteView);
        
        // set the last update date
        lastModifiedDate = new Date();
    }
    
    /**
     * This method is only used to refresh data for the widgets.
     * @param context
     * @param isUpdateUI True to force reload UI of the widget
     */
    protected void update(Context context, boolean isUpdateUI, boolean isNewWord){
    	
    	// Gathers every placed instance of this provider class so one call refreshes them all.
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // this.getClass() scopes the IDs to the concrete subclass, so each widget kind only
        // updates its own instances.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        
        update(context, appWidgetManager, appWidgetIds, isUpdateUI, isNewWord);
    }
    
    /**
     * This method is used to create or update the new content for the widget with 
     * the specified data
     * @param context
     * @param remoteView Use the existing view if exists, is null in case user hasn't created the view yet.
     * @param isUpdateUI True to force reload UI of the widget
     * @param isNewWord True to move to a new word
     * @return the new content for the widget, or null if the data can't be opened.
     */
    protected RemoteViews createWidgetContent(Context context, 
    		RemoteViews remoteView, boolean isUpdateUI, boolean isNewWord){
		
    	// A new view is always styled. An existing one is restyled only when isUpdateUI is true,
    	// so content-only refreshes keep the current colours.
    	if(remoteView == null){
    		remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_toeicdaily);
    		this.updateWidgetUI(context, remoteView);
    	}else if(isUpdateUI){
    		// Update the widget
    		this.updateWidgetUI(context, remoteView);
    	}
    	
        int dataId = ConfigManager.getDataId(context);
        DataManager dataManager = new DataManager(context);
        // Returns null before any word content is written if the data cannot be opened; the
        // styling above has already been applied by then.
        if(!dataManager.open()){
        	return null;
        }
        DBWordEngine db = dataManager.getCurrentDBWordEngine();        
        
        int catID = ConfigManager.getWidgetCategoryID(context);
        // The stored index goes into getWordInfo4Widget together with isNewWord, and the index it
        // returns is saved only when a word was found.
        int widgetWordIndex = this.getKeywordIndex(context, dataId);
        
        WordInfo wordInfo = new WordInfo();
        
        widgetWordIndex = db.getWordInfo4Widget(catID, widgetWordIndex, wordInfo, isNewWord);
        
        // The content branch runs only when an original word was filled in; otherwise the
        // placeholder text below is shown.
        if(db != null && wordInfo.getOriginalWord() != null){
            // keep the last show for the next time
            this.onSaveKeywordID(context, dataId, wordInfo.getOriginalWord().getId(), wordInfo.getOriginalWord().getKeyword());
            
            // Update widget UI
            boolean isWidgetShowVn = ConfigManager.isShowVietnamese(context);
            int fontSize = ConfigManager.getWidgetFontSize(context);
            
            WordItem word = wordInfo.getOriginalWord();
            
            String keyword = word.getKeyword();
            // The part of speech is appended when there is one, e.g. "apply" and "v" give "apply (v)".
            if(word.getPartsOfSpeech() != null && word.getPartsOfSpeech().length() > 0)
            	keyword += " (" + word.getPartsOfSpeech() + ")";
            
            remoteView.setTextViewText(R.id.widgetTextViewKeyword, keyword);
            // The keyword is drawn 2 units larger than the other text, e.g. font size 14 gives 16.
            remoteView.setFloat(R.id.widgetTextViewKeyword, "setTextSize", fontSize+2);
            
            // set phonetic
            String phonetic = word.getPhonetic();
            // Phonetic is shown as "/…/" only when non-empty; otherwise its view is hidden so it
            // takes no space.
            if(phonetic != null && phonetic.length() > 0){
            	remoteView.setTextViewText(R.id.widgetTextViewPhonetic, "/" + phonetic + "/");
            	remoteView.setViewVisibility(R.id.widgetTextViewPhonetic, View.VISIBLE);
            	remoteView.setFloat(R.id.widgetTextViewPhonetic, "setTextSize", fontSize);
            }else{
            	remoteView.setViewVisibility(R.id.widgetTextViewPhonetic, View.GONE);
            }
            
            String description = "";
            String meaning = AppUtils.htmlToText(word.getMeaning());
            String definition =AppUtils.htmlToText(word.getDefinition());
            // With Vietnamese on and a meaning present the text is "meaning (definition)".
            // Otherwise only the definition is used, which also covers Vietnamese on with an empty
            // meaning.
            if(isWidgetShowVn && meaning != null && meaning.length() > 0){
                description += meaning;
                if(definition != null && definition.length() > 0)
                	description += " (" + definition + ")";
            }else{
                if(definition != null && definition.length() > 0)
                	description += definition;
            }
            
            // An empty description hides its view instead of leaving a blank line.
            if(description.length() == 0){
                remoteView.setViewVisibility(R.id.widgetTextViewDescription, View.GONE);
            }else{
                remoteView.setViewVisibility(R.id.widgetTextViewDescription, View.VISIBLE);
                remoteView.setTextViewText(R.id.widgetTextViewDescription, description);
                remoteView.setViewVisibility(R.id.widgetTextViewDescription, View.VISIBLE);
                remoteView.setFloat(R.id.widgetTextViewDescription, "setTextSize", fontSize);
            }
        
            ArrayList<WordItem> forms = wordInfo.getForms();
            String strForms = "";
            if(forms != null && forms.size() > 0){
                // One line per form, joined by "\n" with no trailing newline, e.g. " - applicant
                // (n): meaning (definition)". The part of speech and the text after ":" are each
                // left out when empty.
                for(int i = 0; i < forms.size(); i++){
                    if(i > 0)
                    	strForms += "\n";
                    strForms += " - " +forms.get(i).getKeyword();
                    if(forms.get(i).getPartsOfSpeech() != null && forms.get(i).getPartsOfSpeech().length() > 0)
                    	strForms += " (" + forms.get(i).getPartsOfSpeech() + ")";
                    if(isWidgetShowVn && forms.get(i).getMeaning() != null && forms.get(i).getMeaning().length() > 0){
                        strForms += ": " + AppUtils.htmlToText(forms.get(i).getMeaning());
                        if(forms.get(i).getDefinition() != null && forms.get(i).getDefinition().length() > 0)
                        	strForms += " (" + AppUtils.htmlToText(forms.get(i).getDefinition()) + ")";
                    }else{
                        if(forms.get(i).getDefinition() != null && forms.get(i).getDefinition().length() > 0)
                        	strForms += ": " + AppUtils.htmlToText(forms.get(i).getDefinition());
                    }
                }
            }
            // strForms starts as "" and is never null, so only the length decides visibility.
            if(strForms != null && strForms.length() > 0){
                remoteView.setTextViewText(R.id.widgetTextViewForms, strForms);
                remoteView.setViewVisibility(R.id.widgetTextViewForms, View.VISIBLE);
                remoteView.setFloat(R.id.widgetTextViewForms, "setTextSize", fontSize);
            }else {
                remoteView.setViewVisibility(R.id.widgetTextViewForms, View.GONE);
            }
            
            // keep the last show for the next time
            this.onChangeWordIndex(context, dataId, widgetWordIndex);
        }
        else {
            // No word available: the keyword and phonetic views show placeholder strings and both
            // detail views are hidden.
            remoteView.setTextViewText(R.id.widgetTextViewKeyword, context.getString(R.string.widget_nokeyword));
            remoteView.setTextViewText(R.id.widgetTextViewPhonetic, context.getString(R.string.widget_nodescription));
            remoteView.setViewVisibility(R.id.widgetTextViewDescription, View.GONE);
            remoteView.setViewVisibility(R.id.widgetTextViewForms, View.GONE);
            
            int fontSize = ConfigManager.getWidgetFontSize(context);
            remoteView.setFloat(R.id.widgetTextViewKeyword, "setTextSize", fontSize+2);
            remoteView.setFloat(R.id.widgetTextViewPhonetic, "setTextSize", fontSize);
        }
        
        // Register an onClickListener
        this.registerClickEvent(context, remoteView);
        
        // Returns either the view passed in or the one created above; the caller stores it for
        // reuse by the next update.
        return remoteView;
	}
    
   /* (non-Javadoc)
    * Note style: background image with the configured transparency
    * Other: background color with the configured transparency
    */
   protected void updateWidgetUI(Context context, RemoteViews remoteView){   	
   	String style = ConfigManager.getWidgetStyle(context);
   	int transparency = ConfigManager.getWidgetTransparency(context);
    	try{
   		// A null or unknown style fails every equalsIgnoreCase test, so it falls through to the
   		// default colour below.
   		if("NOTE".equalsIgnoreCase(style)){
   			remoteView.setViewVisibility(R.id.backgroundImage, View.VISIBLE);
   			// Colour 0 clears the layout background so only the note image shows, and the
   			// transparency is applied to the image.
   			remoteView.setInt(R.id.widgetLayout, "setBackgroundColor", Color.TRANSPARENT);
   			remoteView.setImageViewResource(R.id.backgroundImage, R.drawable.widget_note);
   			// Set transparency color
   			remoteView.setInt(R.id.backgroundImage, "setAlpha", transparency);
   		}else{
   			// This colour is the default for any style not listed below, including null.
   			int backgroundColor = Color.rgb(252, 250, 174);
   			if("BLUE".equalsIgnoreCase(style)){
   				backgroundColor = Color.BLUE;
   			}else if("CYAN".equalsIgnoreCase(style)){
   				backgroundColor = Color.CYAN;
   			}else if("GOLD".equalsIgnoreCase(style)){
   				backgroundColor = Color.rgb(255, 215, 0);
   			}else if("GREEN".equalsIgnoreCase(style)){
   				backgroundColor = Color.GREEN;
   			}else if("MAROON".equalsIgnoreCase(style)){
   				backgroundColor = Color.rgb(128, 0, 0);
   			}else if("ORANGE".equalsIgnoreCase(style)){
   				backgroundColor = Color.rgb(255, 165, 0);
   			}else if("PINK".equalsIgnoreCase(style)){
   				backgroundColor = Color.rgb(255, 192, 203);
   			}else if("PURPLE".equalsIgnoreCase(style)){
   				backgroundColor = Color.rgb(128, 0, 128);
   			}else if("RED".equalsIgnoreCase(style)){
   				backgroundColor = Color.RED;
   			}else if("YELLOW".equalsIgnoreCase(style)){
   				backgroundColor = Color.YELLOW;
   			}else if("GRAY".equalsIgnoreCase(style)){
   				backgroundColor = Color.GRAY;
   			}else if("MAGENTA".equalsIgnoreCase(style)){
   				backgroundColor = Color.MAGENTA;
   			}else if("BLACK".equalsIgnoreCase(style)){
   				backgroundColor = Color.BLACK;
   			}else if("WHITE".equalsIgnoreCase(style)){
   				backgroundColor = Color.WHITE;
   			}
   			// Colour styles hide the note image and carry the transparency in the background
   			// colour itself.
   			remoteView.setViewVisibility(R.id.backgroundImage, View.GONE);
   			remoteView.setInt(R.id.widgetLayout, "setBackgroundColor", AppUtils.colorToARGB(backgroundColor, transparency));
   		}
   		
   		// isDarkStyle must list exactly the colour styles that need light text; NOTE and the
   		// default colour get dark text.
   		if(isDarkStyle(style)){
   			remoteView.setInt(R.id.widgetTextViewKeyword, "setTextColor", Color.rgb(100, 255, 255));
   			remoteView.setInt(R.id.widgetTextViewPhonetic, "setTextColor", Color.rgb(220, 220, 0));
   			remoteView.setInt(R.id.widgetTextViewDescription, "setTextColor", Color.rgb(240, 240, 240));
   			remoteView.setInt(R.id.widgetTextViewForms, "setTextColor", Color.rgb(195, 170, 115));
   		}else{
   			remoteView.setInt(R.id.widgetTextViewKeyword, "setTextColor", Color.rgb(34, 34, 34));
   			remoteView.setInt(R.id.widgetTextViewPhonetic, "setTextColor", Color.rgb(0, 102, 153));
   			remoteView.setInt(R.id.widgetTextViewDescription, "setTextColor", Color.rgb(51, 51, 51));
   			remoteView.setInt(R.id.widgetTextViewForms, "setTextColor", Color.rgb(0, 0, 160));
   		}
   		
   		// The buttons use the same transparency value as the background.
   		remoteView.setInt(R.id.idButtonReload, "setAlpha", transparency);
   		remoteView.setInt(R.id.idButtonSound, "setAlpha", transparency);
   		remoteView.setInt(R.id.idButtonViewCat, "setAlpha", transparency);
   		remoteView.setInt(R.id.idButtonMain, "setAlpha", transparency);
   		
   	}catch(Exception e){
   		// A styling error is logged and swallowed so the word content is still built and pushed.
   		LogUtils.logError("Error when transparenting widget", e);
   	}
   }
    
   /**
    * Check the specified style name that is suitable for dark screen.
    * @param style
    * @return true if the specified style is suitable for dark screen.
    */
   protected boolean isDarkStyle(String style){
   	return "BLACK".equalsIgnoreCase(style) || 
   				"RED".equalsIgnoreCase(style) ||
   				"BLUE".equalsIgnoreCase(style) ||
   				"MAROON".equalsIgnoreCase(style) ||
   				"PURPLE".equalsIgnoreCase(style);
   }
   
    /**
     * Use this method to send an action for the widgets to update their UI
     * by calling to public intents: 
     * WIDGET_ACTION_SETTING_CHANGE_CATEGORY TO IF USER CHANGE CATEGORY USING FOR THE WIDGET
     * WIDGET_ACTION_SETTING_CHANGE_UI TO UPDATE UI OF WIDGET
     * WIDGET_ACTION_SETTING_CHANGE_DATA TO CLEAR ALL DATA AND CONTENT, USE FOR CHANGING DATA LANGUAGE 
     * @param act
     * @param action
     */
    public static void sendWidgetAction(Activity act, String action){
    	
    	// Only the three setting actions are forwarded; any other action is ignored without
    	// notice.
    	if(BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_CATEGORY.equals(action) ||
           	 BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_UI.equals(action) ||
           	 BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_DATA.equals(action)){
           	// Update widget 
       		Intent intent = new Intent(act, WidgetProvider.class);
       		// Explicit component intents, one per provider class, so both widget kinds receive the
       		// action.
       		intent.setAction(action);
       		act.sendBroadcast(intent);
       		// update ex widget
       		Intent intentEx = new Intent(act, WidgetExProvider.class);
       		intentEx.setAction(action);
       		
       		act.sendBroadcast(intentEx);
           }
    	
    }
    
    protected static PendingIntent buildPendingIntent(Context context, String action) {
        
        Intent i = new Intent();
        i.setAction(action);
        // All pending intents share request code 0. They stay distinct only because their action
        // strings differ, and FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        return PendingIntent.getBroadcast(context, 0 , i, PendingIntent.FLAG_UPDATE_CURRENT);
        
    }
    
    /**
     * register the buttons' event for the widget
     * @param context
     * @param remoteView
     */
    protected abstract void registerClickEvent(Context context, RemoteViews remoteView);
    
    /**
     * save the word index for the next press
     * @param context
     * @param dataId The data ID
     * @param newWordIndex
     */
    protected abstract void onChangeWordIndex(Context context, int dataId, int newWordIndex);
    
    /**
     * save word id when press buttons
     * @param context
     * @param dataId The data ID
     * @param newWordID
     * @param keyword
     */
    protected abstract void onSaveKeywordID(Context context, int dataId, int newWordID, String keyword);
    
    /**
     * Get the keyword index that was set before.
     * @param context
     * @param dataID The data ID
     * @return the keyword's index that was saved.
     */
    protected abstract int getKeywordIndex(Context context, int dataID);
    
}
