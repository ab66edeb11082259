package com.dallarex.locationbeacon;

import static com.dallarex.locationbeacon.Screens.field;
import static com.dallarex.locationbeacon.Screens.type;
import static com.dallarex.locationbeacon.Screens.modify;
import static com.dallarex.locationbeacon.Screens.open;
import static com.dallarex.locationbeacon.Screens.text;
import static com.dallarex.locationbeacon.Screens.toast;
import static com.dallarex.locationbeacon.Screens.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInBeacon;

@RunWith(RobolectricTestRunner.class)
public class ModifyUrlTest {

	@Test
	public void formShowsBeaconChecksUrlAndSaveChangesIt() throws InterruptedException {
		StandInBeacon beacon = new StandInBeacon(StandInBeacon.URL, "C4:BE:84:00:00:03", "Shop", true);
		beacon.url = new byte[] { 1, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 7 };
		beacon.period = 500;
		beacon.txIndex = 3;
		ModifyUrlActivity screen = open(beacon, ModifyUrlActivity.class, R.id.LinearLayout1).get();
		assertEquals("https://www.example.com", field(screen, R.id.url_text));
		assertEquals("500", field(screen, R.id.period_text));
		assertEquals(3, ((Spinner) screen.findViewById(R.id.spinner_txpower)).getSelectedItemPosition());

		String[][] cases = {
				{ "12345", "http://abc.com/", "toast_input_pass" },
				{ "123456", "not a url", "toast_input_righturl" },
				{ "123456", "www.example.com", "toast_input_url" },
				{ "123456", "http://abcdefghijklmnopq.com", "toast_suffix20" },
				{ "123456", "https://abcdefghijklmnopq.com/", "toast_suffix22" },
				{ "123456", "http://www.abcdefghijklmnopq.info/", "toast_suffix22" },
				{ "123456", "https://www.abcdefghijklmnopqr.de", "toast_suffix17" } };
		for (String[] c : cases) {
			type(screen, R.id.url_text, c[1]);
			modify(screen, c[0]);
			assertEquals(c[1], text(c[2]), toast());
		}

		type(screen, R.id.url_text, "http://abcdefghijklmno.org/x");
		type(screen, R.id.period_text, "12345678901");
		modify(screen, "123456");
		assertEquals("9800>=Period>100", toast());
		type(screen, R.id.period_text, "300");
		((Spinner) screen.findViewById(R.id.spinner_txpower)).setSelection(1);
		type(screen, R.id.deviceName_text, "Cafe");
		modify(screen, "000000");
		waitUntil(() -> text(R.string.toast_password_error).equals(toast()));
		assertEquals(500, beacon.period);

		modify(screen, "123456");
		waitUntil(screen::isFinishing);
		assertArrayEquals("\u0002abcdefghijklmno\u0001x".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1),
				beacon.url);
		assertEquals(300, beacon.period);
		assertEquals(1, beacon.txIndex);
		assertEquals("Cafe", beacon.name);
	}
}
