package com.melrilin.lib.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melrilin.lib.applib.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Runs against the stub server's /soap endpoint that the build starts (stubs/server). SoftwareWebService's own
 * login/logout/updateDevice need the app_ws_* credentials and RSA keys the app does not ship, so each test sends
 * the fields that method sends (the signature left as a placeholder) through its call path: callMethodEx, then
 * parseResponse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoftwareWebServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String deviceId = DeviceInfo.getDeviceId(context);
	private final SoftwareWebService service = new SoftwareWebService(context,
			"http://soap-service.example/services/", "http://localhost:8089/soap");

	private WSResponse call(String method, String... keysAndValues) {
		WsParams params = new WsParams();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(keysAndValues[i], keysAndValues[i + 1]);
		}
		params.add("signature", "unsigned");
		return service.parseResponse(service.callMethodEx(method, params));
	}

	private WSResponse login() {
		return call("login", "username", "reader", "password", "secret", "appid", context.getPackageName(),
				"os", "Android", "deviceid", deviceId);
	}

	@Test
	public void loginGivesAToken() {
		WSResponse response = login();
		assertEquals(WSResponse.STATUS_OK, response.getStatus());
		assertNotNull(response.getData());
		assertEquals(response.getData(), login().getData());
	}

	@Test
	public void logoutEndsTheToken() {
		String[] fields = {"token", login().getData(), "appid", context.getPackageName(), "os", "Android", "deviceid", deviceId};
		assertEquals(WSResponse.STATUS_OK, call("logout", fields).getStatus());
		assertEquals(WSResponse.STATUS_INVALID_TOKEN, call("logout", fields).getStatus());
	}

	@Test
	public void updateDeviceNeedsAKnownTokenAndEveryField() {
		String token = login().getData();
		WSResponse response = call("updateDevice", "token", token, "appid", context.getPackageName(), "os", "Android",
				"deviceid", deviceId, "name", DeviceInfo.getDeviceName(), "model", DeviceInfo.getDeviceModel(),
				"imei", DeviceInfo.getImei(context), "manufacturer", DeviceInfo.getManafacturer(),
				"osVersion", DeviceInfo.getOsVersion(), "macAddress", DeviceInfo.getMacAddress(context),
				"brand", DeviceInfo.getBrand());
		assertEquals(WSResponse.STATUS_OK, response.getStatus());
		assertEquals(WSResponse.STATUS_INVALID_INPUT, call("updateDevice", "token", token).getStatus());
	}

	@Test
	public void aSoapFaultIsStatusUnknown() {
		WSResponse response = call("resetPassword", "token", "none");
		assertEquals(WSResponse.STATUS_UNKNOWN, response.getStatus());
		assertTrue(response.getDescription(), response.getDescription().startsWith("unknown method resetPassword"));
	}
}
