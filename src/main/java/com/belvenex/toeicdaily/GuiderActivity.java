/*
 * Activity that only inflates the guide layout and does nothing of its own.
 */
package com.belvenex.toeicdaily;

import android.os.Bundle;

/**
 * Shows the app's guide text (string activity_guider_content).
 */
public class GuiderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guider);
	}

	/**
	 * The body is empty, so a settings change causes no work here.
	 */
	@Override
	protected void onSettingChanged() {
	}
}
