/*
 * Tests SoftwareWebService against the local test server's SOAP endpoint. caller() builds a
 * context whose resources answer the four names the service looks up with generated values. The
 * first test runs the session order: login, then updateDevice, then logout, after which
 * updateDevice fails. The second test reaches the parsing of a SOAP fault.
 */
package com.melrilin.lib.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Base64;

import com.melrilin.lib.security.RSAUtils;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Runs against the stub server's /soap endpoint that the build starts (stubs/server). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoftwareWebServiceTest {
	private static final String NAMESPACE = "http://soap-service.example/services/";
	private static final String URL = "http://localhost:8089/soap";

	/**
	 * The calling app's context: its resources answer the names SoftwareWebService looks up with the caller's
	 * credentials and keys (one key pair the test makes, the password encrypted with its public key).
	 */
	private static Context caller() throws Exception {
		// A fresh 2048-bit pair on every call, so no key is kept between runs.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		List<String> names = Arrays.asList("app_ws_username", "app_ws_password", "app_ws_private_key",
				"server_ws_public_key");
		// Each value sits at the same index as its name; the password is given encrypted with the
		// public key, and both keys go in as Base64 of their encoded form.
		List<String> values = Arrays.asList("reader", RSAUtils.encrypt(pair.getPublic(), "secret"),
				Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT),
				Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT));
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public int getIdentifier(String name, String type, String defPackage) {
				// Ids are 1-based positions, so an unknown name gives 0, the usual result for a
				// name that is not found.
				return names.indexOf(name) + 1;
			}

			@Override
			public String getString(int id) {
				// Only ids handed out by getIdentifier are valid here; id 0 would fail on
				// values.get(-1).
				return values.get(id - 1);
			}
		};
		// Only getResources is replaced; every other call goes to the real application.
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	@Test
	public void aCallerLogsInUpdatesItsDeviceAndLogsOut() throws Exception {
		SoftwareWebService service = new SoftwareWebService(caller(), NAMESPACE, URL);
		assertNotNull(service.login());
		assertTrue(service.isLogin());
		assertTrue(service.updateDevice());
		assertEquals(WSResponse.STATUS_OK, service.getResponseStatus());
		assertTrue(service.logout());
		assertFalse(service.isLogin());
		// Once logged out there is no session, so updateDevice returns false.
		assertFalse(service.updateDevice());
	}

	@Test
	public void aSoapFaultIsStatusUnknown() {
		// The plain application context is enough here because only callMethodEx and parseResponse
		// are used, never login.
		SoftwareWebService service = new SoftwareWebService(RuntimeEnvironment.getApplication(), NAMESPACE, URL);
		WsParams params = new WsParams();
		params.add("token", "none");
		WSResponse response = service.parseResponse(service.callMethodEx("resetPassword", params));
		// A fault is turned into STATUS_UNKNOWN, with the server's fault text as the description.
		assertEquals(WSResponse.STATUS_UNKNOWN, response.getStatus());
		assertTrue(response.getDescription(), response.getDescription().startsWith("unknown method resetPassword"));
	}
}
