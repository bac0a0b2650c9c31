/*
 * Fills a category picker each time its dialog opens. createData asks the shared app's data
 * manager for the root categories, adds each root followed by its child categories, and puts an
 * "all" entry with value "0" in front. The list labels and the stored values are built in step, so
 * each category name pairs with its id as a string.
 */
package com.belvenex.toeicdaily;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvenex.toeicdaily.lib.CatItem;
import com.belvenex.toeicdaily.lib.DataManager;

import java.util.ArrayList;

public class ListPrefSelectCategory extends ListPreference {

	private CharSequence[] nameEntries = null;
	
	private CharSequence[] valueEntries = null;
	
	/**
	 * Must be set before the dialog opens; while it is null, the list offers only the "all" entry.
	 */
	public static ToeicDailyApp appInfo = null;
	
	public ListPrefSelectCategory(Context context) {
		super(context);
	}

	public ListPrefSelectCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View onCreateDialogView() {
		ListView view = new ListView(getContext());
		view.setAdapter(adapter());

		// Rebuilding the entries on every open picks up category changes made since the last open.
		createData();

		setEntries(nameEntries);
		setEntryValues(valueEntries);

		return view;
	}

	private ListAdapter adapter() {
		return new ArrayAdapter<Object>(getContext(),android.R.layout.select_dialog_singlechoice);
	}
	
	private void createData() {
		ArrayList<CatItem> catItems = new ArrayList<CatItem>();
		
		if(appInfo != null){
			DataManager dataManager = appInfo.getDataManager();
			
			ArrayList<CatItem> rootItems = dataManager.getRootCategories();
			
			if(rootItems != null){
				for(int i = 0; i < rootItems.size(); i++){
					// add root item
					CatItem rootItem = rootItems.get(i);
					catItems.add(rootItem);
					
					// add children
					ArrayList<CatItem> childCatItems = dataManager.getCategories(rootItem);
					if(childCatItems != null){
						catItems.addAll(childCatItems);
					}
				}
			}
		}
		
		// The arrays are one longer than the category list because index 0 holds "all". For
		// example, two roots with one child each give five entries.
		nameEntries = new CharSequence[catItems.size() + 1];
		valueEntries = new CharSequence[catItems.size() + 1];
		
		// Add root item: ALL
		nameEntries[0] = getContext().getString(R.string.setting_widget_category_all);
		valueEntries[0] = "0";
		
		for(int i = 0; i < catItems.size(); i++){
			CatItem catItem = catItems.get(i);
			nameEntries[i + 1] = getCatName(catItem);
			valueEntries[i + 1] = catItem.getId() + "";
		}
	}
	
	private String getCatName(CatItem catItem){
		String name = "";
		// Child categories are indented by three spaces so they read as nested under their root.
		if(catItem.getParent() != null){
			name += "   ";
		}
		name += catItem.getName();
		return name;
	}
	
}
