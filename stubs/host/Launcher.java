// Launcher: a stand-in for the Android host. It starts the app in Robolectric as a device's launcher
// would (the Application and MainActivity from the manifest), lets the catalog and the chosen data set
// load from the stub server, and prints the category rows of the main screen. Run it with the README's
// start command.
package com.belvenex.toeicdaily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		MainActivity activity = AppTestSupport.startMain();
		System.out.println(activity.getTitle());
		for (String row : AppTestSupport.rows(activity))
			System.out.println(row);
	}
}
