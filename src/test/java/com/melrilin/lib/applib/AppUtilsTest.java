/*
 * Checks that AppUtils.htmlToText removes tags and decodes entities, with &nbsp; coming out as a
 * plain space.
 */
package com.melrilin.lib.applib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppUtilsTest {

	@Test
	public void htmlToTextDropsTagsAndDecodesTheEntities() {
		// The widget shows definitions and forms through it.
		assertEquals("Terms & conditions apply", AppUtils.htmlToText("<b>Terms &amp; conditions</b>&nbsp;apply"));
	}
}
