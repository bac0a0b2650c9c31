/*
 * Binds AppShare to one fixed package name and the VIBER type.
 */
package com.melrilin.lib.share;

public class ViberShare extends AppShare {
	
	public ViberShare() {
		mAppPackage = "com.viber.voip";
		mType = VIBER;
	}	

}
