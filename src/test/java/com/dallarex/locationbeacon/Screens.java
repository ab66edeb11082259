package com.dallarex.locationbeacon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInBeacon;

/** Drives the screens as a user and the system would. */
final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds; GATT work arrives from other threads. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The text of the string resource of that name. */
	static String text(String name) {
		Application app = RuntimeEnvironment.getApplication();
		return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
	}

	static void type(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	static String field(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types the password and taps Modify. */
	static void modify(Activity screen, String password) {
		type(screen, R.id.password, password);
		screen.findViewById(R.id.button_modify).performClick();
	}

	static DeviceScanActivity scanScreen() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
	}

	/** Taps a list row and returns the intent of the screen that it opens, or null. */
	static Intent tapRow(DeviceScanActivity scan, int position) {
		ListView list = scan.findViewById(R.id.listView);
		list.performItemClick(null, position, position);
		return shadowOf(scan).getNextStartedActivity();
	}

	/** Opens the beacon's screen from the list and waits until its form has come. */
	static <T extends Activity> ActivityController<T> open(StandInBeacon beacon, Class<T> screen, int form)
			throws InterruptedException {
		DeviceScanActivity scan = scanScreen();
		beacon.advertise();
		ActivityController<T> controller = Robolectric.buildActivity(screen, tapRow(scan, 0)).setup();
		waitUntil(() -> controller.get().findViewById(form).isShown());
		return controller;
	}
}
