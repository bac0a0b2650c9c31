/*
 * Adapts a mixed list of MenuItem rows and MenuCat headers to a list view. Each kind gets its own
 * layout and view type, so a recycled view is reused only for a row of the same kind. Any entry
 * that is not a MenuItem is treated as a header.
 */
package com.melrilin.ui.menudrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrilin.lib.R;

import java.util.List;

/**
 * Drawer list over MenuCat headers and MenuItem rows. Headers are not clickable, so every
 * clicked row is a MenuItem.
 */
public class MenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Object> mItems;

	public MenuAdapter(Context context, List<Object> items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the ID, so IDs shift when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is for MenuItem rows and type 1 for headers, and both stay below the count of 2
		// returned above.
		return (getItem(position) instanceof MenuItem) ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) instanceof MenuItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		// A recycled convertView already has the layout for this row's type, so it only needs new
		// text.
		TextView v = (TextView) convertView;
		if (item instanceof MenuItem) {
			if (v == null)
				v = (TextView) mInflater.inflate(R.layout.menu_row_item, parent, false);
			v.setText(((MenuItem) item).mTitle);
			// The icon is drawn on the left, and the zeros leave the other three sides without
			// drawables.
			v.setCompoundDrawablesWithIntrinsicBounds(((MenuItem) item).mIconRes, 0, 0, 0);
		} else {
			if (v == null)
				v = (TextView) mInflater.inflate(R.layout.menu_row_category, parent, false);
			v.setText(((MenuCat) item).mTitle);
		}
		return v;
	}

	/**
	 * Returns the first MenuItem with this ID, or null if there is none.
	 */
	public MenuItem getMenuItemFromId(int id) {
		for (Object item : mItems) {
			if (item instanceof MenuItem && ((MenuItem) item).mID == id)
				return (MenuItem) item;
		}
		return null;
	}
}
