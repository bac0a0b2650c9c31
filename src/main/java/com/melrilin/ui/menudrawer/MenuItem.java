/*
 * Clickable menu drawer row: an action ID, title and icon resource. BaseActivity rewrites the ID
 * and title in place.
 */
package com.melrilin.ui.menudrawer;

public class MenuItem {
	public int mID;
	public String mTitle;
	public int mIconRes;

	public MenuItem(int id, String title, int iconRes) {
		mID = id;
		mTitle = title;
		mIconRes = iconRes;
	}	
}
