/*
 * Binds AppShare to one fixed package name and the MESSAGE type.
 */
package com.melrilin.lib.share;

public class MessageShare extends AppShare {
	
	public MessageShare() {
		mAppPackage = "com.android.mms";
		mType = MESSAGE;
	}	

}
