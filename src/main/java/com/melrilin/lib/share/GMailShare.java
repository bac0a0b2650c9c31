/*
 * Binds AppShare to one fixed package name and the GMAIL type.
 */
package com.melrilin.lib.share;

public class GMailShare extends AppShare {
	
	public GMailShare() {
		mAppPackage = "com.google.android.gm";
		mType = GMAIL;
	}	

}
