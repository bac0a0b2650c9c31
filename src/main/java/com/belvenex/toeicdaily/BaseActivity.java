/*
 * Shared base for the app's screens. On creation it caches the application object and data
 * manager, builds the video-ads click listener, and checks the license. It also keeps
 * text-to-speech initialised on every resume. Helpers build the left menu drawer and the practice
 * popup, and both forward clicks either to built-in actions or to subclass hooks. When the
 * settings screen returns, its result is compared against static snapshots held in
 * SettingActivity, and only the parts that changed are refreshed: TTS, widgets and notifications.
 * Subclasses must implement onSettingChanged, which runs after every settings return.
 */
package com.belvenex.toeicdaily;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.melrilin.lib.applib.AppUtils;
import com.melrilin.lib.tts.TTSManager;
import com.melrilin.ui.BaseAdsActivity;
import com.melrilin.ui.menudrawer.MenuAdapter;
import com.melrilin.ui.menudrawer.MenuCat;
import com.melrilin.ui.popupmenu.ActionItem;
import com.melrilin.ui.popupmenu.QuickAction;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.lib.PracticePartInfo;
import com.belvenex.toeicdaily.notification.NotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public abstract class BaseActivity extends BaseAdsActivity {
	/**
	 * Item IDs for the menu drawer entries; the click listener in initLeftMenuDrawer dispatches on
	 * these values, and any ID it does not know goes to onMenuDrawerItemClicked.
	 */
	protected static final int MENUDRAWER_SETTING_ID = 1;
	protected static final int MENUDRAWER_GUIDE_ID = 2;
	protected static final int MENUDRAWER_SHAREAPP_ID = 3;
	protected static final int MENUDRAWER_RATEAPP_ID = 4;
	protected static final int MENUDRAWER_DISCUSSION_ID = 5;
	protected static final int MENUDRAWER_OTHERAPP_ID = 6;
	protected static final int MENUDRAWER_VIEWSITE_ID = 7;
	protected static final int MENUDRAWER_CONTACTUS_ID = 8;
	protected static final int MENUDRAWER_PURCHASE_ID = 9;
	protected static final int MENUDRAWER_ABOUT_ID = 10;
	
	/**
	 * Group header IDs for the practice popup; getPracticeType maps 1 to all reading parts and 2
	 * to all listening parts.
	 */
	protected static final int POPUPMENU_ITEM_READING_ID = 1;
	protected static final int POPUPMENU_ITEM_LISTENING_ID = 2;
	protected static final int POPUPMENU_ITEM_DATA_TOEIC_ID = 10;
	protected static final int POPUPMENU_ITEM_DATA_IELTS_ID = 11;
	protected static final int POPUPMENU_ITEM_DATA_TOEIC_3420_ID = 12;
	protected static final int POPUPMENU_ITEM_DATA_TOEFL_400_ID = 13;
	protected static final int POPUPMENU_ITEM_DATA_BUSINESS_LETTER_ID = 14;
	protected static final int POPUPMENU_ITEM_DATA_INTERVIEW_QUESTION_ID = 15;	
	
	/**
	 * Reading sub-item IDs sit at 11 to 15 and listening sub-item IDs at 21 to 24, so each pairs
	 * one to one with a practice type in getPracticeActionItem and getPracticeType.
	 */
	protected static final int POPUPMENU_ITEM_WORD_IN_CONTEXT_ID = 11;
	protected static final int POPUPMENU_ITEM_INCOMPLETE_SENTENCE_ID = 12;
	protected static final int POPUPMENU_ITEM_TEXT_COMPLETION_ID = 13;
	protected static final int POPUPMENU_ITEM_READING_COMPREHENSION_ID = 14;
	protected static final int POPUPMENU_ITEM_CLOSEST_MEANING_ID = 15;
	
	protected static final int POPUPMENU_ITEM_PICTURE_ID = 21;
	protected static final int POPUPMENU_ITEM_QUESTION_RESPONSE_ID = 22;
	protected static final int POPUPMENU_ITEM_SHORT_CONVERSATION_ID = 23;
	protected static final int POPUPMENU_ITEM_SHORT_TALK_ID = 24;
	
	/**
	 * Minutes of license granted after a video ad; it is shown in the video toast and returned by
	 * AboutActivity.
	 */
	public static final long LICENSE_TEMPORARY_MINUTE = 10L;

	/**
	 * Request code that tells onActivityResult the settings screen is returning.
	 */
	private static final int ACTIVITY_SETTING_CODE = 1;
	
	protected ToeicDailyApp appInfo;
	protected DataManager dataManager;
	
	protected QuickAction mQuickAction = null;
	protected MenuAdapter mMenuAdapter = null;
	protected MenuDrawer mMenuDrawer = null;
	
	/**
	 * Built in onCreate and attached by updateVideoAdsButton, so that method needs onCreate to
	 * have run first.
	 */
	View.OnClickListener mVideoBtnListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        appInfo = (ToeicDailyApp)getApplication();
        dataManager = appInfo.getDataManager();
        
        mVideoBtnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears only when showVideoAds reports true; the format string gets
				// LICENSE_TEMPORARY_MINUTE, which gives 10 in the message.
				if(showVideoAds()){
					String formatStr = getString(R.string.admob_ads_video_view_guide);
					Toast.makeText(BaseActivity.this, String.format(formatStr, LICENSE_TEMPORARY_MINUTE), Toast.LENGTH_LONG).show();						
				}
			}
		};
		
		// The match is on the runtime class name, so the license check runs for every subclass
		// except one whose class is AboutActivity.
		if(!AboutActivity.class.getName().equals(this.getClass().getName()))
			checkLicense();	
    }
	
	@Override
	protected void onResume() {
		// appInfo may not be set yet if the activity resumes without passing through onCreate
		// here, so it is fetched again before use.
		if(appInfo == null)
			appInfo = (ToeicDailyApp)getApplication();		
		
		TTSManager ttsManager = appInfo.getTTSManager();	
		// TTS is initialised before super.onResume so the engine is starting by the time the
		// screen is shown again.
		if(!ttsManager.isInitial()){
			ttsManager.init(appInfo.getApplicationContext(), null);
		}	
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {			
		switch (item.getItemId()) {
			case R.id.menu_settings:
				startSettingActivity();
				break;
					
			case R.id.menu_share:
				startShareActivity();
				break;
				
			case R.id.menu_guide:
				startGuideActivity();
				break;
				
			default:
				break;	
		}
		
		// Returns false on every path, including the items it handles.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each block below compares current config with the values SettingActivity saved in static
		// fields, then overwrites those fields, so the next return from settings is compared
		// against what is now applied.
		if(requestCode == ACTIVITY_SETTING_CODE){
			//tts language was changed
			String language = appInfo.getConfigManager().getTTSLanguage();
			if(language != null){
				// The TTS manager is rebuilt only when the language actually differs; a null
				// language leaves both the manager and the snapshot untouched.
				if(!language.equals(SettingActivity.oldTTSLanguage)){
					SettingActivity.oldTTSLanguage = language;
					appInfo.resetTTSManager();
					appInfo.getTTSManager().init(appInfo.getApplicationContext(), null);
				}
			}
				
			//widget configs
			int categoryId = ConfigManager.getWidgetCategoryID(this);
			int wordType = ConfigManager.getWidgetWordType(this);
			int fontsize = ConfigManager.getWidgetFontSize(this);		
			int transparency = ConfigManager.getWidgetTransparency(this);
			String style = ConfigManager.getWidgetStyle(this);
			boolean isShowVN = ConfigManager.isShowVietnamese(this);
			// A category change takes priority: only the category snapshot is updated and a single
			// change-category action is sent, so font, style or other differences are not handled
			// on this pass.
			if(categoryId != SettingActivity.oldWidgetCategoryID){
				SettingActivity.oldWidgetCategoryID = categoryId;
				BaseWidgetProvider.sendWidgetAction(this, BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_CATEGORY);
			}else if(fontsize != SettingActivity.oldWidgetFontsize ||
					isShowVN != SettingActivity.oldShowVietnamese ||
					wordType != SettingActivity.oldWidgetWordType ||
					transparency != SettingActivity.oldWidgetTransparency ||
					!style.equalsIgnoreCase(SettingActivity.oldWidgetStyle))
			{
				// Captured before the snapshot is overwritten; once oldWidgetWordType is updated,
				// the comparison would always be false.
				boolean wordTypeChanged = SettingActivity.oldWidgetWordType != wordType;
				SettingActivity.oldWidgetFontsize = fontsize;
				SettingActivity.oldShowVietnamese = isShowVN;
				SettingActivity.oldWidgetWordType = wordType;
				SettingActivity.oldWidgetTransparency = transparency;
				SettingActivity.oldWidgetStyle = style;
				// Data is reloaded only when the word type changed to something other than
				// WORD_TYPE_SEQUENCE. For example, changing from another type to sequence, or
				// changing just the font size, sends only a UI refresh.
				if(wordTypeChanged && wordType != ConfigManager.WORD_TYPE_SEQUENCE){
					BaseWidgetProvider.sendWidgetAction(this, BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_DATA);
				}else{
					BaseWidgetProvider.sendWidgetAction(this, BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_UI);
				}
			}
			
			//update notifications
			Set<Integer> set = ConfigManager.getNotifyTimes(this);
			// Notifications are rescheduled only when a set of times exists and differs from the
			// saved one; a null set skips this step.
			if(set != null && !(set.equals(SettingActivity.oldNotifyTimes))){
				updateNotification();
			}
	
			// Runs on every return from settings, whatever the result code and whether or not
			// anything changed.
			onSettingChanged();
		}
		
		// Called for every request code, so requests other than settings still reach the base
		// class.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected abstract void onSettingChanged();
	
	protected void startSettingActivity()
	{
		Intent intent = new Intent(this, SettingActivity.class);
		startActivityForResult(intent, ACTIVITY_SETTING_CODE);
	}
	
	protected void startShareActivity()
	{
		Intent intent = new Intent(this, ShareActivity.class);
		startActivity(intent);
	}
	
	protected void startGuideActivity()
	{
		Intent intent = new Intent(this, GuiderActivity.class);
		startActivity(intent);
	}
	
	protected void startTranslationActivity()
	{
		Intent intent = new Intent(this, TranslationActivity.class);
		startActivity(intent);
	}
	
	protected void startAboutActivity()
	{
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the drawer around the layout viewID, which the drawer sets as the content. Nothing is
	 * built when the layout has no drawer button.
	 */
	protected void initLeftMenuDrawer(int viewID)
	{
		Button btnMenuDrawer = (Button)findViewById(R.id.idButtonMenuDrawer);
		if(btnMenuDrawer == null)
			return;		
		
		List<Object> mItems = new ArrayList<Object>();
		// MenuCat entries act as section headers and MenuItem entries as clickable rows; rows are
		// listed in the order they appear.
		mItems.add(new MenuCat(getString(R.string.menudrawer_cat_app)));
		mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_RATEAPP_ID, getString(R.string.menudrawer_item_rate), android.R.drawable.star_on));
		mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_SHAREAPP_ID, getString(R.string.menudrawer_item_share), android.R.drawable.ic_menu_share));
    	
    	//check if show info button
    	if(appInfo.isLicenceBoughtEnabled()){
    		if(appInfo.hasLicense()){
    			mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_ABOUT_ID, getString(R.string.menudrawer_item_about), android.R.drawable.ic_menu_agenda));
    		}else
    			mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_PURCHASE_ID, getString(R.string.menudrawer_item_purchase), android.R.drawable.ic_menu_agenda));
    	}else
    		mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_ABOUT_ID, getString(R.string.menudrawer_item_about), android.R.drawable.ic_menu_agenda));    	
    	    	   	
    	mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_GUIDE_ID, getString(R.string.menudrawer_item_guide), android.R.drawable.ic_menu_help));
    	mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_DISCUSSION_ID, getString(R.string.menudrawer_item_discussion), android.R.drawable.ic_menu_info_details));
    	mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_SETTING_ID, getString(R.string.menudrawer_item_settings), android.R.drawable.ic_menu_preferences));
    	mItems.add(new MenuCat(getString(R.string.menudrawer_cat_melrilin)));
    	mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_OTHERAPP_ID, getString(R.string.menudrawer_item_otherapps), android.R.drawable.ic_menu_more));
    	mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_VIEWSITE_ID, getString(R.string.menudrawer_item_viewsite), android.R.drawable.ic_menu_view));
    	mItems.add(new com.melrilin.ui.menudrawer.MenuItem(MENUDRAWER_CONTACTUS_ID, getString(R.string.menudrawer_item_contactus), android.R.drawable.ic_menu_send));
    	
    	ListView mList = new ListView(this);
    	mMenuAdapter = new MenuAdapter(this, mItems);
		mList.setAdapter(mMenuAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{				
				// The drawer closes before the target screen starts. The adapter item's mID
				// replaces the list row id, so dispatch follows the menu constants rather than the
				// list position.
				mMenuDrawer.closeMenu();	
				com.melrilin.ui.menudrawer.MenuItem item = (com.melrilin.ui.menudrawer.MenuItem)mMenuAdapter.getItem(position);
	        	id = item.mID;
	        	if(id == MENUDRAWER_SETTING_ID){
	        		startSettingActivity();
	        	}else if(id == MENUDRAWER_SHAREAPP_ID){
	        		startShareActivity();
	        	}else if(id == MENUDRAWER_GUIDE_ID){
	        		startGuideActivity();
	        	}else if(id == MENUDRAWER_RATEAPP_ID){
	        		AppUtils.rateMyApp(BaseActivity.this);
				}else if(id == MENUDRAWER_DISCUSSION_ID){
					AppUtils.viewSiteForum(BaseActivity.this, 20);
				}else if(id == MENUDRAWER_OTHERAPP_ID){
					AppUtils.viewOtherApps(BaseActivity.this);
				}else if(id == MENUDRAWER_VIEWSITE_ID){
					AppUtils.viewSiteHome(BaseActivity.this);
				}else if(id == MENUDRAWER_CONTACTUS_ID){
					AppUtils.viewSiteContact(BaseActivity.this);
				}else if(id == MENUDRAWER_ABOUT_ID || id == MENUDRAWER_PURCHASE_ID){
					startAboutActivity();
				}else
					onMenuDrawerItemClicked(id);
				
			}
		});
    	
    	//init menuDrawer
    	if(AppUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT){
    		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.START, MenuDrawer.MENU_DRAG_CONTENT);
    	}else{
    		mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.START, MenuDrawer.MENU_DRAG_CONTENT);
    	}    		
        mMenuDrawer.setMenuView(mList);
        mMenuDrawer.setContentView(viewID); 
        mMenuDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
        mMenuDrawer.setSlideDrawable(R.drawable.ic_menudrawer);
        mMenuDrawer.setDrawerIndicatorEnabled(true);
        // SeekBar views are reported as draggable, so horizontal drags on them go to the seek bar
        // and do not pull the drawer.
        mMenuDrawer.setOnInterceptMoveEventListener(new MenuDrawer.OnInterceptMoveEventListener() {
			@Override
			public boolean isViewDraggable(View v, int dx, int x, int y) {
				return v instanceof SeekBar;
			}
        });
        
        Button btnMenuDrawerToggle = (Button)findViewById(R.id.idButtonMenuDrawer);
        btnMenuDrawerToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// License state may have changed since the drawer was built, so the About/Purchase
				// row is refreshed before each open.
				checkAndUpdateMenuAdapter4License();
        		if (mMenuDrawer != null) {
					mMenuDrawer.openMenu(true);
				}
			}
		});
        
        btnMenuDrawerToggle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(BaseActivity.this, R.string.button_menudrawer_guide, Toast.LENGTH_LONG).show();
				return true;
			}
		});
	}
	
	/**
	 * Rewrites the About/Purchase row in place by ID and notifies the adapter. It does nothing
	 * before the drawer exists or when the expected row is not there; when licensing is neither
	 * owned nor purchasable, the row is left as it is.
	 */
	protected void checkAndUpdateMenuAdapter4License(){
		//check if show info button
    	if(mMenuAdapter != null){
    		if(appInfo.hasLicense()){
    			com.melrilin.ui.menudrawer.MenuItem item = mMenuAdapter.getMenuItemFromId(MENUDRAWER_PURCHASE_ID);
    			if(item != null){
    				item.mID = MENUDRAWER_ABOUT_ID;
    				item.mTitle = getString(R.string.menudrawer_item_about);
    				mMenuAdapter.notifyDataSetChanged();
    			}    				
    		}else if(appInfo.isLicenceBoughtEnabled()){
    			com.melrilin.ui.menudrawer.MenuItem item = mMenuAdapter.getMenuItemFromId(MENUDRAWER_ABOUT_ID);
    			if(item != null){
    				item.mID = MENUDRAWER_PURCHASE_ID;
    				item.mTitle = getString(R.string.menudrawer_item_purchase);
    				mMenuAdapter.notifyDataSetChanged();
    			}    				
    		}
    	}
	}
	
	protected void onMenuDrawerItemClicked(long id){}
	
	/**
	 * Builds the practice popup from the given practice types. A null or empty list leaves
	 * mQuickAction null, and tapping the button then shows the no-data toast.
	 */
	protected void initToeicTestButton(ArrayList<Integer> practiceTypes, QuickAction.OnActionItemClickListener listener)
	{
		Button btnToeicTest = (Button)findViewById(R.id.idButtonToiecTest);
		if(btnToeicTest == null)
			return;
		
		if(practiceTypes == null || practiceTypes.size() <= 0){
			mQuickAction = null;
		}else{
			boolean hasReadingPractice = false;
			boolean hasListeningPractice = false;
			int practiceType = 0;
			// First pass only decides which group headers are needed. A type can set both flags,
			// since the two checks are separate ifs.
			for(int i=0; i < practiceTypes.size();i++){
				practiceType = practiceTypes.get(i);
				if(PracticePartInfo.isPracticeReading(practiceType)){
					hasReadingPractice = true;
				}if(PracticePartInfo.isPracticeListening(practiceType)){
					hasListeningPractice = true;
				}
			}
						
			// The popup is rebuilt on each call, replacing any earlier one.
			mQuickAction = new QuickAction(this, 1);
			// Each header is followed by its matching types in list order. For example, if
			// [PICTURE, INCOMPLETE_SENTENCE] classify as listening and reading, the popup reads:
			// Reading, Incomplete sentence, Listening, Picture.
			if(hasReadingPractice){
				ActionItem item = new ActionItem(POPUPMENU_ITEM_READING_ID, getString(R.string.practice_reading_title), null);
				mQuickAction.addActionItem(item);
				
				for(int i=0;i < practiceTypes.size();i++){
					practiceType = practiceTypes.get(i);
					if(PracticePartInfo.isPracticeReading(practiceType)){
						ActionItem subItem = getPracticeActionItem(practiceType);
						mQuickAction.addActionItem(subItem);
					}
				}				
			}
			
			if(hasListeningPractice){
				ActionItem item = new ActionItem(POPUPMENU_ITEM_LISTENING_ID, getString(R.string.practice_listenning_title), null);
				mQuickAction.addActionItem(item);					
				
				for(int i=0;i < practiceTypes.size();i++){
					practiceType = practiceTypes.get(i);
					if(PracticePartInfo.isPracticeListening(practiceType)){
						ActionItem subItem = getPracticeActionItem(practiceType);
						mQuickAction.addActionItem(subItem);
					}
				}
			}
			
			// With a null listener the popup still opens, but choosing an item triggers nothing
			// here.
			if(listener != null)
				mQuickAction.setOnActionItemClickListener(listener);
		}
		
		if(btnToeicTest != null){		
			btnToeicTest.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					if(mQuickAction != null)
						mQuickAction.show(v);
					else
						Toast.makeText(BaseActivity.this, R.string.practice_no_data, Toast.LENGTH_LONG).show();
				}
			});		
			
			btnToeicTest.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(BaseActivity.this, R.string.button_toeictest_guide, Toast.LENGTH_LONG).show();
					return true;
				}
			});
		}			
	}
	
	/**
	 * Maps a practice type to its popup sub-item; the leading spaces indent it under its group
	 * header. Types not listed give null.
	 */
	private ActionItem getPracticeActionItem(int practiceType)
	{
		ActionItem subItem = null;	
		String subItemSpace = "     ";
		
		// practice part types map to their popup menu sub items
		switch (practiceType) {
			case PracticePartInfo.WORD_IN_CONTEXT:
				subItem = new ActionItem(POPUPMENU_ITEM_WORD_IN_CONTEXT_ID, subItemSpace + getString(R.string.practice_word_in_context_title), null);			
				break;
					
			case PracticePartInfo.INCOMPLETE_SENTENCE:
				subItem = new ActionItem(POPUPMENU_ITEM_INCOMPLETE_SENTENCE_ID, subItemSpace + getString(R.string.practice_incomplete_sentence_title), null);	
				break;
				
			case PracticePartInfo.TEXT_COMPLETION:
				subItem = new ActionItem(POPUPMENU_ITEM_TEXT_COMPLETION_ID, subItemSpace + getString(R.string.practice_text_completion_title), null);	
				break;
				
			case PracticePartInfo.READING_COMPREHENSION:
				subItem = new ActionItem(POPUPMENU_ITEM_READING_COMPREHENSION_ID, subItemSpace + getString(R.string.practice_reading_comprehension_title), null);	
				break;
				
			case PracticePartInfo.PICTURE:
				subItem = new ActionItem(POPUPMENU_ITEM_PICTURE_ID, subItemSpace + getString(R.string.practice_listening_picture_title), null);	
				break;
				
			case PracticePartInfo.QUESTION_RESPONSE:
				subItem = new ActionItem(POPUPMENU_ITEM_QUESTION_RESPONSE_ID, subItemSpace + getString(R.string.practice_listening_question_response_title), null);	
				break;
				
			case PracticePartInfo.SHORT_CONVERSATION:
				subItem = new ActionItem(POPUPMENU_ITEM_SHORT_CONVERSATION_ID, subItemSpace + getString(R.string.practice_listening_short_conversation_title), null);	
				break;
				
			case PracticePartInfo.SHORT_TALK:
				subItem = new ActionItem(POPUPMENU_ITEM_SHORT_TALK_ID, subItemSpace + getString(R.string.practice_listening_short_talk_title), null);	
				break;
				
			case PracticePartInfo.CLOSEST_MEANING:
				subItem = new ActionItem(POPUPMENU_ITEM_CLOSEST_MEANING_ID, subItemSpace + getString(R.string.practice_reading_closest_meaning_title), null);	
				break;
				
			default:				
				break;
		}
		
		return subItem;
	}
	
	/**
	 * Reverses the popup mapping; the reading header and any unknown ID both fall back to
	 * READING_ALL.
	 */
	protected int getPracticeType(int actionItemID)
	{
		int practiceType = PracticePartInfo.READING_ALL;
		
		switch (actionItemID) {
			case POPUPMENU_ITEM_READING_ID:
				practiceType = PracticePartInfo.READING_ALL;					
				break;
				
			case POPUPMENU_ITEM_LISTENING_ID:
				practiceType = PracticePartInfo.LISTENING_ALL;				
				break;
				
			case POPUPMENU_ITEM_WORD_IN_CONTEXT_ID:
				practiceType = PracticePartInfo.WORD_IN_CONTEXT;				
				break;
				
			case POPUPMENU_ITEM_INCOMPLETE_SENTENCE_ID:
				practiceType = PracticePartInfo.INCOMPLETE_SENTENCE;				
				break;
				
			case POPUPMENU_ITEM_TEXT_COMPLETION_ID:
				practiceType = PracticePartInfo.TEXT_COMPLETION;				
				break;
				
			case POPUPMENU_ITEM_READING_COMPREHENSION_ID:
				practiceType = PracticePartInfo.READING_COMPREHENSION;				
				break;
				
			case POPUPMENU_ITEM_PICTURE_ID:
				practiceType = PracticePartInfo.PICTURE;				
				break;
				
			case POPUPMENU_ITEM_QUESTION_RESPONSE_ID:
				practiceType = PracticePartInfo.QUESTION_RESPONSE;
				break;
				
			case POPUPMENU_ITEM_SHORT_CONVERSATION_ID:
				practiceType = PracticePartInfo.SHORT_CONVERSATION;		
				break;
				
			case POPUPMENU_ITEM_SHORT_TALK_ID:
				practiceType = PracticePartInfo.SHORT_TALK;	
				break;
				
			case POPUPMENU_ITEM_CLOSEST_MEANING_ID:
				practiceType = PracticePartInfo.CLOSEST_MEANING;	
				break;
		}
		
		return practiceType;
	}
	
	@Override
	protected void updateVideoAdsButton(boolean hasLicensed)
	{
		Button btnVideoAds = (Button)findViewById(R.id.idButtonVideoAds);
		if(btnVideoAds != null){
			if(hasLicensed){
				btnVideoAds.setVisibility(View.GONE);
			}else{
				btnVideoAds.setVisibility(View.VISIBLE);
				btnVideoAds.setEnabled(true);
				btnVideoAds.setOnClickListener(mVideoBtnListener);
			}				
		}
	}

	/**
	 * Existing notifications are cleared before the hourly schedule restarts, so times saved
	 * earlier do not stay active next to the new ones.
	 */
	protected void updateNotification(){
		//clear notifications
		NotificationManager.clearNotify(this);
		
		//start notify
		NotificationManager.startNotifyHourly(this);		
	}
}
