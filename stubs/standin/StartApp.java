/*
 * THE START, not a test: Robolectric is the app's host here. This opens the app from its launcher
 * activity as Android would, follows the screen it asks for, lets stand-in beacons advertise,
 * prints the rows that the list shows and saves a PNG of the screen to target/scan-screen.png.
 * README: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    StandInBeacon ibeacon = new StandInBeacon(StandInBeacon.IBEACON, "C4:BE:84:00:00:01", "Lobby", true);
    ibeacon.identity = "FDA50693A4E24FB1AFCFC6EB07647825";
    ibeacon.major = 10;
    ibeacon.minor = 7;
    ibeacon.rssi = -47;
    StandInBeacon uid = new StandInBeacon(StandInBeacon.UID, "C4:BE:84:00:00:02", "Stairs", true);
    uid.identity = "EDD1EBEAC04E5DEFA017" + "0BDB87539B67";
    uid.rssi = -55;
    StandInBeacon url = new StandInBeacon(StandInBeacon.URL, "C4:BE:84:00:00:03", "Shop", true);
    url.url = "\u0001example\u0007".getBytes(StandardCharsets.ISO_8859_1);
    url.rssi = -62;
    StandInBeacon foreign = new StandInBeacon(StandInBeacon.IBEACON, "00:1A:7D:00:00:04", "Other", false);
    foreign.identity = "E2C56DB5DFFB48D2B060D0F5A71096E0";
    foreign.rssi = -70;

    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity splash = start(launch);
    System.out.println("Launcher: " + splash.getClass().getSimpleName());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    Intent next = shadowOf(app).getNextStartedActivity();
    Activity scan = start(next);
    System.out.println("Then: " + scan.getClass().getSimpleName() + " (splash finishing: " + splash.isFinishing() + ")");

    for (StandInBeacon beacon : new StandInBeacon[] {url, foreign, uid, ibeacon}) {
      beacon.advertise();
    }
    shadowOf(Looper.getMainLooper()).idle();
    View root = scan.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
    root.layout(0, 0, root.getWidth(), root.getHeight());

    ListView list = scan.findViewById(com.dallarex.locationbeacon.R.id.listView);
    System.out.println("Rows: name | RSSI | distance | address | type | data | time");
    for (int i = 0; i < list.getChildCount(); i++) {
      List<String> texts = new ArrayList<>();
      collectTexts(list.getChildAt(i), texts);
      System.out.println("  " + String.join(" | ", texts));
    }

    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/scan-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved to target/scan-screen.png");
  }

  /** Starts the activity that the intent names, as the system would. */
  private static Activity start(Intent intent) throws ClassNotFoundException {
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static void collectTexts(View view, List<String> texts) {
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectTexts(((ViewGroup) view).getChildAt(i), texts);
      }
    }
  }
}
