/*
 * Home screen that lists the word categories of the selected data set and opens one for study. On
 * create it starts text-to-speech, sets up the rewarded video ads and the data-select button, then
 * runs OpenDataInfoTask, which opens or downloads the list of data sets. On success that task
 * starts OpenDataTask, which downloads or upgrades the chosen data set when needed and opens its
 * word database before the category list is filled. A keyword id from the launch intent is carried
 * through both tasks so the matching word opens directly, and a failure in either task shows a
 * confirm dialog that reruns it.
 */
package com.belvenex.toeicdaily;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrilin.lib.ads.video.BaseVideoAds;
import com.melrilin.lib.applib.HttpDownloader;
import com.melrilin.lib.applib.NetworkUtils;
import com.melrilin.lib.license.AppLicense;
import com.melrilin.lib.tts.TTSManager;
import com.melrilin.ui.custom_ui.GUIUtils;
import com.melrilin.ui.popupmenu.ActionItem;
import com.melrilin.ui.popupmenu.QuickAction;
import com.belvenex.toeicdaily.base.ConfigManager;
import com.belvenex.toeicdaily.base.Global;
import com.belvenex.toeicdaily.lib.CatItem;
import com.belvenex.toeicdaily.lib.DataInfo;
import com.belvenex.toeicdaily.lib.DataManager;
import com.belvenex.toeicdaily.notification.NotificationManager;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends BaseActivity  {
    private ListView listView;
    private SectionDictListAdapter listAdapter;    
    /**
     * Set once OpenDataInfoTask downloads the data-set info; later runs in this activity then open
     * the local copy instead of downloading again.
     */
    private boolean mIsDownloaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appInfo.updateLanguage();
		
		initLeftMenuDrawer(R.layout.activity_main);
		
		listView = (ListView)findViewById(R.id.listViewCategory);
		
		// TextToSpeech
		final TTSManager ttsManager = appInfo.getTTSManager();
		// Results arrive through the listener: a missing engine prompts installation, and an
		// unsupported language shows a toast naming that language.
		ttsManager.init(appInfo.getApplicationContext(), new TTSManager.TTSManagerListener() {
			@Override
			public void onTTSResult(int errorCode) {
				// 2: TTS not correctly installed, 1: language not supported
				if(errorCode==TTSManager.TTS_STATUSCODE_NOTINSTALL)
				{
					ttsManager.showTTSInstallConfirm(MainActivity.this);
				}
			    else if (errorCode==TTSManager.TTS_STATUSCODE_LANGNOTSUPPORT)
			    {
                    // Language is not available.
                    String strFormat = getString(R.string.tts_no_language_support);
                    // Used in the message when the manager has no locale.
                    String strLanguage = "English";
                    if(ttsManager.getLocale()!=null)
                    	strLanguage = ttsManager.getLocale().getDisplayLanguage();
                    String strMessage = String.format(strFormat, strLanguage);
                    Toast.makeText(MainActivity.this, strMessage, Toast.LENGTH_LONG).show();
			    }
			}
		});

		showInterstitialAds();
		
		BaseVideoAds ads = appInfo.getVideoAds(this);
		if(ads!=null)
		{
			ads.setAdsListener(new BaseVideoAds.AdsListener() {
				@Override
				public void onVideoLoaded(BaseVideoAds ads) {
				}
				
				@Override
				public void onRewarded(BaseVideoAds ads) {
                    AppLicense appLicense = appInfo.getAppLicense();
                    if(appLicense!=null)
                    {
                        // A finished rewarded video grants a temporary license of 10L, then
                        // checkLicense applies the new licensed state.
                        appLicense.setTemporaryLicense(10L);
                        checkLicense();
                    }
				}
				
				@Override
				public void onVideoClosed(BaseVideoAds ads) {
				}
			});
		}
		// Notifications are set up only when none have been set yet.
		if(!NotificationManager.hasNotified(this))
		{
			updateNotification();
		}
		
		// Initialize Select Data button
		initSelectDataButton(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Popup action ids are data-set ids (see initSelectDataButton), so the id picks
				// the data set directly.
				int dataId = actionId;
				changeData(dataId);
			}
		});

		Bundle bundle = null;
		if(getIntent()!=null)
			bundle = getIntent().getExtras();
		
		Integer keywordId = null;
		if(bundle!=null)
			keywordId = bundle.getInt(ConfigManager.PREF_KEYWORD_ID);
		new OpenDataInfoTask(keywordId).execute();

    }

	@Override
	protected void onResume() {
		super.onResume();
		updateMyAppButton((Button) findViewById(R.id.idButtonToeicMenu));
	}

	@Override
	public void onBackPressed() {
		Global.showCloseAppConfirmDialog(MainActivity.this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shared app resources are released only after the user confirms leaving; the
				// normal back handling runs afterwards.
				appInfo.clearResources();
				MainActivity.super.onBackPressed();
			}
		});
		
		
	}

    protected void updateListView()
    {    		     	
        // Get root cats
        ArrayList<CatItem> rootCats= dataManager.getRootCategories();
        
        // The adapter is rebuilt from scratch: each root category becomes a header followed by its
        // child categories, and a root whose child list is null is left out along with its header.
        listAdapter = new SectionDictListAdapter(MainActivity.this);
        listAdapter.setShowDescription(appInfo.getConfigManager().isShowVietnamese());        
        for(int i=0; i<rootCats.size(); i++) 
        {
        	ArrayList<CatItem> cats = dataManager.getCategories(rootCats.get(i));
        	if(cats!=null)
        		listAdapter.addSection(rootCats.get(i), cats);        	    
        }        

        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 		@Override
	 		public void onItemClick(AdapterView<?> parent, View view, int position,
	 				long id) {
	 			// Positions include section headers, so tapping a header also opens
	 			// WordInfoActivity, with the root category.
	 			CatItem item = (CatItem) listAdapter.getItem(position);
	 		    startWordInfoActivity(item, 0);
	 		}
	 	});
    }

	   
	/**
	 * Start WordInfo Activity
	 * @param cat
	 * @param keywordID
	 */ 
	private void startWordInfoActivity(CatItem cat, int keywordID)
	{
		if(cat!=null)
		{
			// The category travels through app state, not the intent, so it must be set before the
			// activity starts.
			appInfo.setCurrentCategory(cat);
	        Intent intent = new Intent(MainActivity.this, WordInfoActivity.class);
	        // Only a positive id is passed on; 0 opens the category without jumping to a word.
	        if(keywordID>0)
	        {
		        Bundle bundle = new Bundle();
		        bundle.putInt(ConfigManager.PREF_KEYWORD_ID, keywordID);
	
		        intent.putExtras(bundle);        
	        }
	        startActivity(intent);
	        
		}
	}
	@Override
	protected void onSettingChanged() {
		// Only the description setting is reapplied; the sections are not rebuilt.
		listAdapter.setShowDescription(appInfo.getConfigManager().isShowVietnamese());        
		listAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onMenuDrawerItemClicked(long id) {
	}
	
	private void changeData(int dataId)
	{
		ConfigManager configManager = appInfo.getConfigManager();
		// Picking the data set that is already active does nothing.
		if(configManager!=null&&configManager.getDataId()!=dataId)
		{
			// Save previous id & widget category
			configManager.saveWidgetOldCategoryID(configManager.getDataId(), ConfigManager.getWidgetCategoryID(this));
			appInfo.getConfigManager().setDataType(dataId);
			
			appInfo.getConfigManager().saveWidgetCategoryID(appInfo.getConfigManager().getWidgetOldCategoryID(dataId));
			
			openData(dataId, null);
		}		
	}

	private void openData(int dataId, Integer keywordId)
	{
		new OpenDataTask(dataId, keywordId).execute();
	}

	private class OpenDataTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog mWaitingDialog = null;
		private boolean mIsDownload = false;
		private boolean mIsUpgrade = false;
		private Integer mKeywordId = null;
		private DataInfo mDataInfo;
		
		
		/**
		 * Chooses the mode on the calling thread: no local path means a first download, an
		 * existing path with a newer version means an upgrade, and otherwise the local data is
		 * just opened.
		 */
		public OpenDataTask(int dataId, Integer keywordId) 
		{
			mKeywordId = keywordId;

			DataManager dataManager = appInfo.getDataManager();
			mDataInfo = dataManager.getData(dataId);
			mDataInfo.updateDataPath(MainActivity.this);
			if(mDataInfo.getPath()==null)
			{
				mIsDownload = true;
				mIsUpgrade = false;
			}
			else
			{
				if(mDataInfo.isNewVersion(MainActivity.this))
				{
					mIsDownload = true;
					mIsUpgrade = true;
				}
				else
				{
					mIsDownload = false;
					mIsUpgrade = false;
				}
			}

			// Sets a target path for a first download so doInBackground has somewhere to extract
			// to.
			if(mDataInfo.getPath()==null)
			{
				mDataInfo.updateNewDataPath(MainActivity.this);
			}
		}

		@Override
		protected void onPreExecute() {
			String message;
			if(mIsDownload)
			{
				if(mIsUpgrade)
					message = getString(R.string.data_upgrading);
				else
					message = getString(R.string.data_downloading);
			}
			else
			{
				message = getString(R.string.data_loading);
			}
			mWaitingDialog = GUIUtils.showWaitingDialog(MainActivity.this, message);
			mWaitingDialog.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean ret = true;
			// The version is up to date unless a download was due and did not complete.
			boolean isUpToDate = !mIsDownload;
			
			if(mIsDownload)
			{
				String dataLink = mDataInfo.getLink();
				String dataPath = mDataInfo.getPath();
				
				HttpDownloader httpDownloader = new HttpDownloader();
				httpDownloader.autoDeleteWhenError(true);							
				
				// The archive is downloaded to a .tmp file, extracted into the data path, then
				// deleted whatever the extraction result. A download result other than 0 skips
				// extraction but leaves ret true, so the database at the path is still opened and
				// no new version is recorded.
				String strSavedPathTmp = dataPath + ".tmp";
				if(httpDownloader.downloadDataToFile(dataLink, strSavedPathTmp, null)==0)
				{
					ret = DataManager.extractZipFile(strSavedPathTmp, dataPath);						
					isUpToDate = ret;
					// Remove temporary 
					File fTmp = new File(strSavedPathTmp);
					fTmp.delete();														
				}

			}
			
			if(ret)
			{			
				// A null word engine counts as failure.
				ret = (appInfo.getDataManager().openDBWordEngine(mDataInfo)!=null);
				if(ret==true && isUpToDate)
				{
					// The version is recorded only after the new data opens. A failed download or
					// open leaves the old version, so the upgrade is tried again next time.
					ConfigManager.setDataVersion(MainActivity.this, mDataInfo.getId(), mDataInfo.getVersion());
				}
			}
			
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isSucessed) {
			if(mWaitingDialog!=null)
			{
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
			
			if(isSucessed)
			{
		        updateListView();
		        
		        // With a keyword id, the banner is set up directly and the keyword's category
		        // opens; without one, checkAppInfoAndInitAdsBanner sets up the banner.
		        if(mKeywordId!=null)
		        {
		        	initAdsBanner((LinearLayout)findViewById(R.id.idMainLayout));
		        	startWordInfoActivity(appInfo.getDataManager().getCategoryOfKeyword(mKeywordId), mKeywordId);
				}
		        else
		        {
		        	checkAppInfoAndInitAdsBanner((LinearLayout)findViewById(R.id.idMainLayout));
		        }
		        
				// Tells the widgets that the data set changed so they refresh.
				BaseWidgetProvider.sendWidgetAction(MainActivity.this, BaseWidgetProvider.WIDGET_ACTION_SETTING_CHANGE_DATA);
			}
			else
			{
				String title = getString(R.string.data_loading_error_title);
				String message = getString(R.string.data_loading_error_message);
				GUIUtils.showConfirmDialog(MainActivity.this, title, message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry builds a new task for the same data set, so the download or
						// upgrade decision is made again.
						new OpenDataTask(mDataInfo.getId(), mKeywordId).execute();						
					}
				});
			}
		}		
	}

	private class OpenDataInfoTask extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog mWaitingDialog = null;
		private Integer keywordId = null;
		

		public OpenDataInfoTask(Integer keywordId) 
		{
			this.keywordId = keywordId;
		}

		@Override
		protected void onPreExecute() {
			String message = getString(R.string.data_checking);
			mWaitingDialog = GUIUtils.showWaitingDialog(MainActivity.this, message);
			mWaitingDialog.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean ret = true;
			
			DataManager data = appInfo.getDataManager();
			
			// With a keyword id, the local data-set info is preferred and downloaded only if
			// opening it fails; without one, a fresh download is tried first, once per activity,
			// while a network is available.
			if(keywordId!=null)
	        {
				ret = data.open();
				if(ret==false)
					ret=data.downloadDataInfo(MainActivity.this);
	        }
			else
			{			
				if(mIsDownloaded==false&&NetworkUtils.hasNetworkConnection(MainActivity.this))
				{
					ret = data.downloadDataInfo(MainActivity.this);
					// A failed download in this branch returns false at once, without falling back
					// to the local copy.
					mIsDownloaded = ret;
				}
				else
				{
					ret = data.open();
					if(ret==false)
						ret=data.downloadDataInfo(MainActivity.this);
				}
			}
			
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean isSucessed) {
			if(mWaitingDialog!=null)
			{
				mWaitingDialog.dismiss();
				mWaitingDialog = null;
			}
			
			if(isSucessed)
			{
				// Open default word engine db
				int dataId = ConfigManager.getDataId(MainActivity.this);				
				openData(dataId, keywordId);				
			}
			else
			{
				String title = getString(R.string.data_loading_error_title);
				String message = getString(R.string.data_loading_error_message);
				GUIUtils.showConfirmDialog(MainActivity.this, title, message, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new OpenDataInfoTask(keywordId).execute();						
					}
				});
			}
		}		
	}
    public class SectionDictListAdapter extends BaseAdapter 
    {          
		/**
		 * Headers and items share one flat list; getView treats a CatItem with no parent as a
		 * header.
		 */
		private ArrayList<CatItem> listItems = new ArrayList<CatItem>();  
		private LayoutInflater mInflater;
		private boolean mIsShowDescription = true;
        public SectionDictListAdapter(Context context) {  
            mInflater = LayoutInflater.from(context);
        }
        
        public void setShowDescription(boolean isShow)
        {
        	mIsShowDescription = isShow;
        }
          
        public void addSection(CatItem title, ArrayList<CatItem> items) {  
            listItems.add(title);  
            listItems.addAll(items);
        }
        
        public void clear()
        {
        	listItems.clear();
        }
        @Override  
        public int getCount() {  
            return listItems.size();  
        }  
          
        @Override  
        public Object getItem(int position) {  
            return listItems.get(position);  
        }  
        
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
	 		CatItem item = (CatItem) getItem(position);
	 		boolean isSection = (item.getParent()==null)?true:false;
            View v = null;  
            if (isSection) {  

            	// A fresh view is inflated on each call and convertView is not reused, so header
            	// and item layouts never mix. A header named "Nouns" with description "N" shows
            	// "Nouns (N)" when descriptions are on.
            	v = mInflater.inflate(R.layout.listview_section_header, null);
                ((TextView)v).setText(item.getName()+(mIsShowDescription&&item.getDescription()!=null&&item.getDescription().length()>0?" ("+item.getDescription()+")":""));  
                
            } else { 
            	// With descriptions on, items use the two-line layout with a caption; otherwise
            	// they use the title-only layout.
            	if(mIsShowDescription)
            	{
	            	v = mInflater.inflate(R.layout.listview_section_item, null);  
	                final TextView item_title = (TextView) v.findViewById(R.id.sectionlist_item_title);  
	                item_title.setText(item.getName());

	                final TextView item_caption = (TextView) v.findViewById(R.id.sectionlist_item_caption);  
	                item_caption.setText(item.getDescription());
            	}
            	else
            	{
	            	v = mInflater.inflate(R.layout.listview_section_item1, null);  
	                final TextView item_title = (TextView) v.findViewById(R.id.sectionlist_item_title);  
	                item_title.setText(item.getName());
            	}
            }  
            return v;      
        }

        @Override  
        public long getItemId(int position) {  
            // The position serves as the id; ids are not stable across rebuilds.
            return position;  
        }  
  
        
    } 
    protected void initSelectDataButton(final QuickAction.OnActionItemClickListener listener)
	{
		Button btnSelectData = (Button)(findViewById(R.id.idButtonSelectData));
		if(btnSelectData!=null)
		{
			if(btnSelectData!=null)
			{
				btnSelectData.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(final View view) {
				         // The popup is rebuilt on every click so the selected icon reflects the
				         // current data id.
				         mQuickAction = new QuickAction(MainActivity.this, 1);

				         int dataId  = appInfo.getConfigManager().getDataId();
				         Drawable iconSelectData = getResources().getDrawable(R.drawable.ic_popupmenu_data_select);
				         Drawable iconNoSelectData = getResources().getDrawable(R.drawable.ic_popupmenu_data_noselect);

				         
				         ArrayList<DataInfo> datas = dataManager.getDatas();
				         ActionItem itemData; 
				         for (DataInfo data : datas) {
				        	 // Each item's action id is its data-set id, which the listener passes
				        	 // to changeData.
				        	 itemData = new ActionItem(data.getId(), data.getName(), (data.getId()==dataId)?iconSelectData:iconNoSelectData);
				        	 mQuickAction.addActionItem(itemData);
				         }
				        
				         if(listener!=null)
				        	 mQuickAction.setOnActionItemClickListener(listener);
				         
				         mQuickAction.show(view);
					}
				});
				
				btnSelectData.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so no click follows the hint.
						Toast.makeText(MainActivity.this, R.string.button_selectdata_guide, Toast.LENGTH_LONG).show(); 
						return true;
					}
				});
			}
		}
	}
    

    
}
