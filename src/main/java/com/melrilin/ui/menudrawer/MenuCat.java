/*
 * Section header row in the menu drawer list; it holds only its title text.
 */
package com.melrilin.ui.menudrawer;

public class MenuCat {
	public String mTitle;

	public MenuCat(String title) {
		mTitle = title;
	}	
}
