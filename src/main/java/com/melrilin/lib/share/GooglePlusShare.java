/*
 * Binds AppShare to one fixed package name and the GOOGLEPLUS type.
 */
package com.melrilin.lib.share;

public class GooglePlusShare extends AppShare {
	
	public GooglePlusShare() {
		mAppPackage = "com.google.android.apps.plus";
		mType = GOOGLEPLUS;
	}	

}
