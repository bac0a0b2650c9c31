/*
 * Binds AppShare to one fixed package name and the SKYPE type.
 */
package com.melrilin.lib.share;

public class SkypeShare extends AppShare {
	
	public SkypeShare() {
		mAppPackage = "com.skype.raider";
		mType = SKYPE;
	}	

}
