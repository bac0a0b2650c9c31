package com.melrilin.lib.security;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringEncryptionTest {

	@Test
	public void readsTheWordDatabaseTextForm() {
		// The word database stores MIME Base64 of the UTF-8 bytes XORed with the key (all zeros there).
		String stored = Base64.getMimeEncoder().encodeToString("nghĩa: hợp đồng".getBytes(StandardCharsets.UTF_8)) + "\n";
		assertEquals("nghĩa: hợp đồng", new StringEncryption(new byte[] { 0, 0, 0, 0 }).decrypt(stored));
	}

	@Test
	public void roundTripsUnderAKeyAndEmptiesWhatItCannotRead() {
		StringEncryption enc = new StringEncryption("1f2e3d");
		String text = enc.encrypt("contract");
		assertEquals("contract", enc.decrypt(text));
		assertEquals("", enc.decrypt("@@not base64@@"));
	}
}
