package com.dallarex.util;

import android.util.Patterns;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds the frames written to the beacon's configuration characteristic and formats what it
 * sends back.
 */
public class BleCommands {

	/** Eddystone-URL scheme codes 0-3. */
	public static final String[] URL_SCHEMES = { "http://www.", "https://www.", "http://", "https://" };
	/** Eddystone-URL expansion codes 0x00-0x0d. */
	public static final String[] URL_EXPANSIONS = { ".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/",
			".gov/", ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov" };

	/** The record up to its first zero-length structure, leaving out the padding. */
	public static byte[] trimScanRecord(byte[] scanRecord) {
		int i = 0;
		while (i < scanRecord.length && scanRecord[i] != 0) {
			i += (scanRecord[i] & 0xFF) + 1;
		}
		return Arrays.copyOf(scanRecord, Math.min(i, scanRecord.length));
	}

	/** Two upper-case hex digits a byte, no separators; null for null or no bytes. */
	public static String toHexString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString();
	}

	/** The command byte, then the password's ASCII bytes. */
	public static byte[] encodePassword(String password, byte command) {
		return withCommand(command, password.getBytes(StandardCharsets.US_ASCII));
	}

	/** Command 1, then the 16 bytes written as 32 hex characters. */
	public static byte[] encodeUuid(String hex) {
		byte[] frame = new byte[17];
		frame[0] = 1;
		for (int i = 1; i < frame.length; i++) {
			frame[i] = (byte) Integer.parseInt(hex.substring(2 * i - 2, 2 * i), 16);
		}
		return frame;
	}

	/** Command 7, then the name's UTF-8 bytes. */
	public static byte[] encodeName(String name) {
		return withCommand((byte) 7, name.getBytes(StandardCharsets.UTF_8));
	}

	/** Command 1, the scheme code, then the rest with Eddystone's expansion codes. */
	public static byte[] encodeUrl(String url) {
		int scheme = 0;
		while (!url.startsWith(URL_SCHEMES[scheme])) {
			scheme++;
		}
		StringBuilder frame = new StringBuilder().append((char) 1).append((char) scheme);
		String rest = url.substring(URL_SCHEMES[scheme].length());
		for (int i = 0; i < rest.length(); i++) {
			int code = 0;
			while (code < URL_EXPANSIONS.length && !rest.startsWith(URL_EXPANSIONS[code], i)) {
				code++;
			}
			if (code < URL_EXPANSIONS.length) {
				frame.append((char) code);
				i += URL_EXPANSIONS[code].length() - 1;
			} else {
				frame.append(rest.charAt(i));
			}
		}
		return frame.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** True for text that is no web address. */
	public static boolean isInvalidUrl(String url) {
		return !Patterns.WEB_URL.matcher(url).matches();
	}

	private static byte[] withCommand(byte command, byte[] payload) {
		byte[] frame = new byte[payload.length + 1];
		frame[0] = command;
		System.arraycopy(payload, 0, frame, 1, payload.length);
		return frame;
	}
}
