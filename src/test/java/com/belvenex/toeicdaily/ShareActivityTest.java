/*
 * Checks the share screen end to end under Robolectric. Fake packages that accept plain-text
 * ACTION_SEND are registered with the shadow PackageManager before the activity is built, so its
 * spinner lists them followed by a catch-all entry. The test edits the subject and content, shares
 * once to a chosen package and once through the chooser, then resets the form. installShareApp
 * builds on install, which, being package-private and static, other tests in the package can call
 * to report a package as installed without any share activity.
 */
package com.belvenex.toeicdaily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void sharesTheEditedTextToTheChosenInstalledAppOrThroughAChooser() throws Exception {
		installShareApp("com.twitter.android");
		installShareApp("com.skype.raider");
		// Both packages are installed before setup(), so the spinner filled while the activity is
		// created can already see them.
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		SpinnerAdapter adapter = activity.spinnerSharedApps.getAdapter();
		List<String> entries = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			entries.add(adapter.getItem(i).toString());
		assertEquals(Arrays.asList("Twitter", "Skype", "Other apps"), entries);

		EditText subject = (EditText) activity.findViewById(R.id.idTextSubject);
		EditText content = (EditText) activity.findViewById(R.id.idTextContent);
		subject.setText("My subject");
		content.setText("My words");
		// The shared text is expected to be the edited content, a newline and the store link for
		// this app's own package id; the subject travels separately in EXTRA_SUBJECT.
		String body = "My words\nhttps://play.google.com/store/apps/details?id=com.belvenex.toeicdaily";
		// Position 1 is the second installed package, so the intent is expected to be addressed
		// explicitly to that package rather than going through a chooser.
		activity.spinnerSharedApps.setSelection(1);
		activity.findViewById(R.id.idBtnShare).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.skype.raider", sent.getComponent().getPackageName());
		assertEquals("My subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(body, sent.getStringExtra(Intent.EXTRA_TEXT));

		// Position 2 is the last entry, the catch-all, which is expected to wrap the same
		// ACTION_SEND intent in ACTION_CHOOSER under EXTRA_INTENT.
		activity.spinnerSharedApps.setSelection(2);
		activity.findViewById(R.id.idBtnShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals(body, inner.getStringExtra(Intent.EXTRA_TEXT));

		// Reset is expected to restore both fields to their string-resource defaults and move the
		// spinner back to position 0.
		activity.findViewById(R.id.idBtnReset).performClick();
		assertEquals(app.getString(R.string.activity_share_subject_content), subject.getText().toString());
		assertEquals(app.getString(R.string.activity_share_content_content), content.getText().toString());
		assertEquals(0, activity.spinnerSharedApps.getSelectedItemPosition());
	}

	/** Reports the package as installed with an activity that receives plain-text ACTION_SEND. */
	private void installShareApp(String packageName) throws Exception {
		install(packageName);
		PackageManager pm = app.getPackageManager();
		// The activity name is built from the package name only so it is unique per package; the
		// text/plain ACTION_SEND filter added below is what lets a share intent resolve to it.
		ComponentName share = new ComponentName(packageName, packageName + ".Share");
		shadowOf(pm).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(pm).addIntentFilterForActivity(share, filter);
	}

	/** Reports the package as installed. */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
