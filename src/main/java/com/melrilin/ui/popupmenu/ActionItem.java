package com.melrilin.ui.popupmenu;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickAction popup: an action ID, a title and an icon that may be null.
 */
public class ActionItem {
	private int mActionId;
	String mTitle;
	Drawable mIcon;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public int getActionId() {
		return mActionId;
	}
}
