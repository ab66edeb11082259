package com.dallarex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleCommandsTest {

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void framesCarryTheirCommandAndPayload() {
		assertArrayEquals(bytes("\u0004123456"), BleCommands.encodePassword("123456", (byte) 4));
		assertArrayEquals(bytes("\u0009123456654321"), BleCommands.encodePassword("123456" + "654321", (byte) 9));
		assertArrayEquals(new byte[] { 1, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
				(byte) 0x99, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff },
				BleCommands.encodeUuid("00112233445566778899aabbccddeeff"));
		assertArrayEquals(new byte[] { 7, 'C', 'a', 'f', (byte) 0xc3, (byte) 0xa9 }, BleCommands.encodeName("Café"));
	}

	@Test
	public void urlTakesSchemeCodeAndExpansions() {
		assertArrayEquals(bytes("\u0001\u0000a\u0000"), BleCommands.encodeUrl("http://www.a.com/"));
		assertArrayEquals(bytes("\u0001\u0001b\u0004c\r"), BleCommands.encodeUrl("https://www.b.info/c.gov"));
		assertArrayEquals(bytes("\u0001\u0002d\u0008x"), BleCommands.encodeUrl("http://d.orgx"));
		assertArrayEquals(bytes("\u0001\u0003e\u0003f"), BleCommands.encodeUrl("https://e.net/f"));
	}

	@Test
	public void hexTrimAndUrlCheck() {
		assertEquals("05FF0A", BleCommands.toHexString(new byte[] { 5, -1, 10 }));
		assertNull(BleCommands.toHexString(new byte[0]));
		assertNull(BleCommands.toHexString(null));
		// A URL frame may end in expansion code 0x00; only the padding after the last structure goes.
		byte[] record = { 2, 0x01, 0x06, 4, 0x16, 0x10, 'a', 0x00, 0, 0, 0 };
		assertArrayEquals(new byte[] { 2, 0x01, 0x06, 4, 0x16, 0x10, 'a', 0x00 }, BleCommands.trimScanRecord(record));
		assertFalse(BleCommands.isInvalidUrl("http://www.example.com/x"));
		assertTrue(BleCommands.isInvalidUrl("not a url"));
	}
}
