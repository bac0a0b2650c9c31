/*
 * Binds AppShare to one fixed package name and the TWITTER type.
 */
package com.melrilin.lib.share;

public class TwitterShare extends AppShare {
	
	public TwitterShare() {
		mAppPackage = "com.twitter.android";
		mType = TWITTER;
	}
	
}
