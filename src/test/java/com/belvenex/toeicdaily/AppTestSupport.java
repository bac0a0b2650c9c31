package com.belvenex.toeicdaily;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Runs the app as the launcher would, against the stub server that the build starts (stubs/server). */
public class AppTestSupport {

	/** Runs the main looper until the condition holds; background tasks run on their own threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts MainActivity from the launcher intent and waits until its category list is shown. */
	public static MainActivity startMain(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewCategory);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return activity;
	}

	public static MainActivity startMain() {
		return startMain(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** The category rows as the list draws them: root headers as "# text", children indented. */
	public static List<String> rows(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listViewCategory);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row instanceof TextView) {
				rows.add("# " + ((TextView) row).getText());
				continue;
			}
			TextView caption = (TextView) row.findViewById(R.id.sectionlist_item_caption);
			rows.add("  " + ((TextView) row.findViewById(R.id.sectionlist_item_title)).getText()
					+ (caption != null ? " - " + caption.getText() : ""));
		}
		return rows;
	}

	/** Runs body with every HTTP connection sent to a closed port, as if the server had stopped; gives the URLs asked. */
	public static List<String> withServerDown(Runnable body) {
		return asked(body, new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
	}

	/** Runs body with every HTTP connection made directly, as without the selector; gives the URLs asked. */
	public static List<String> asked(Runnable body) {
		return asked(body, Proxy.NO_PROXY);
	}

	private static List<String> asked(Runnable body, Proxy proxy) {
		List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		ProxySelector saved = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				asked.add(uri.toString());
				return Collections.singletonList(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			body.run();
		} finally {
			ProxySelector.setDefault(saved);
		}
		return asked;
	}
}
