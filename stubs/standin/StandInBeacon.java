/*
 * STAND-IN for a real Bluetooth LE beacon (a device, not part of the app). It plays one beacon under
 * Robolectric from its own state: it advertises to the app's LE scan callbacks, and when the app
 * connects to its address it answers as the peripheral (configuration service fff0, write
 * characteristic fff1, notify characteristic fff2), computing every reply from its state.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class StandInBeacon {

  public static final String IBEACON = "iBeacon";
  public static final String UID = "UID";
  public static final String URL = "URL";

  private static final UUID SERVICE = uuid16(0xfff0);
  private static final UUID WRITE = uuid16(0xfff1);
  private static final UUID NOTIFY = uuid16(0xfff2);
  private static final UUID CLIENT_CONFIG = uuid16(0x2902);
  /** Transmit power in dBm for each txIndex. */
  private static final int[] TX_DBM = {-23, -6, 0, 4};

  public final String type;
  public final String address;
  /** Lists the configuration service in its scan response; without it, it is another maker's beacon. */
  public final boolean configurable;
  public String name;
  /** iBeacon UUID, or Eddystone namespace + instance: 32 hex characters. */
  public String identity;
  /** Eddystone-URL scheme code followed by the encoded URL, as advertised. */
  public byte[] url;
  public int major;
  public int minor;
  public int period = 1000;
  public int txIndex = 2;
  public String password = "123456";
  public int rssi = -60;

  private final BluetoothDevice device;
  private final List<byte[]> pendingFrames = new ArrayList<>();
  private BluetoothGatt gatt;
  private BluetoothGattCallback app;
  private BluetoothGattCharacteristic notifier;
  private boolean authorized;

  public StandInBeacon(String type, String address, String name, boolean configurable) {
    this.type = type;
    this.address = address;
    this.name = name;
    this.configurable = configurable;
    device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    shadowOf(device).setGattConnectionInterceptor(this::accept);
  }

  /** Sends one advertisement, with its scan response, to every LE scan under way. */
  public void advertise() {
    byte[] record = scanRecord();
    for (BluetoothAdapter.LeScanCallback callback :
        new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
      callback.onLeScan(device, rssi, record);
    }
  }

  /** Android's legacy record: advertisement, then scan response, zero-padded to 62 bytes. */
  public byte[] scanRecord() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    structure(out, 0x01, new byte[] {0x06});
    int dbm = TX_DBM[txIndex];
    if (IBEACON.equals(type)) {
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      data.writeBytes(new byte[] {0x4c, 0x00, 0x02, 0x15});
      data.writeBytes(hex(identity));
      data.writeBytes(new byte[] {(byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor});
      data.write(dbm - 41);
      structure(out, 0xff, data.toByteArray());
    } else {
      structure(out, 0x03, new byte[] {(byte) 0xaa, (byte) 0xfe});
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      data.writeBytes(new byte[] {(byte) 0xaa, (byte) 0xfe, (byte) (UID.equals(type) ? 0x00 : 0x10), (byte) dbm});
      data.writeBytes(UID.equals(type) ? hex(identity) : url);
      if (UID.equals(type)) {
        data.writeBytes(new byte[2]);
      }
      structure(out, 0x16, data.toByteArray());
    }
    if (configurable) {
      structure(out, 0x03, new byte[] {(byte) 0xf0, (byte) 0xff});
    }
    structure(out, 0x09, name.getBytes(StandardCharsets.UTF_8));
    return Arrays.copyOf(out.toByteArray(), Math.max(62, out.size()));
  }

  /** The beacon leaves range: the app's connection drops. */
  public void disconnect() {
    shadowOf(gatt).notifyDisconnection(address);
  }

  /** The app called connectGatt on this beacon's address. */
  private void accept(BluetoothGatt newGatt) {
    ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
    BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    notifier = new BluetoothGattCharacteristic(NOTIFY,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    notifier.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(notifier);
    shadowGatt.addDiscoverableService(service);
    shadowGatt.allowCharacteristicNotification(notifier);
    gatt = newGatt;
    app = shadowGatt.getGattCallback();
    shadowGatt.setGattCallback(new Peripheral());
    authorized = false;
    pendingFrames.clear();
    // The link comes up after connectGatt has returned, as with a real radio.
    new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(address));
  }

  /** One frame written to fff1. */
  private void onWrite(byte[] frame) {
    if (frame[0] == 4) {
      authorized = password.equals(ascii(frame, 1, frame.length));
      send(new byte[] {(byte) (authorized ? 0x05 : 0x06)});
    } else if (authorized && frame[0] == 3) {
      pendingFrames.forEach(this::apply);
      pendingFrames.clear();
    } else if (authorized) {
      pendingFrames.add(frame.clone());
    }
  }

  /** Applies a frame taken before the save frame. */
  private void apply(byte[] frame) {
    switch (frame[0]) {
      case 1:
        if (URL.equals(type)) {
          url = Arrays.copyOfRange(frame, 1, frame.length);
        } else {
          identity = toHex(Arrays.copyOfRange(frame, 1, 17));
        }
        break;
      case 2:
        int at = 1;
        if (IBEACON.equals(type)) {
          major = u16(frame, 1);
          minor = u16(frame, 3);
          at = 5;
        }
        period = u16(frame, at);
        txIndex = frame[at + 2];
        break;
      case 7:
        name = new String(frame, 1, frame.length - 1, StandardCharsets.UTF_8);
        break;
      case 9:
        if (password.equals(ascii(frame, 1, 7))) {
          password = ascii(frame, 7, 13);
        }
        break;
      default:
        break;
    }
  }

  /** Once notifications are on: the identity (11, not for URL beacons), then the settings (12). */
  private void report() {
    if (!URL.equals(type)) {
      send(concat(new byte[] {0x11}, hex(identity)));
    }
    byte[] settings = {0x12, (byte) (period >> 8), (byte) period, (byte) txIndex};
    if (IBEACON.equals(type)) {
      settings = concat(new byte[] {0x12, (byte) (major >> 8), (byte) major, (byte) (minor >> 8), (byte) minor},
          Arrays.copyOfRange(settings, 1, 4));
    }
    send(settings);
  }

  private void send(byte[] value) {
    notifier.setValue(value);
    app.onCharacteristicChanged(gatt, notifier);
  }

  /** Passes every GATT event on to the app and plays the peripheral's side of writes. */
  private class Peripheral extends BluetoothGattCallback {
    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
      app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
      app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      app.onCharacteristicRead(g, c, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      app.onCharacteristicWrite(g, c, status);
      if (WRITE.equals(c.getUuid())) {
        onWrite(c.getValue());
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
      app.onDescriptorWrite(g, d, status);
      if (CLIENT_CONFIG.equals(d.getUuid())
          && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
        report();
      }
    }
  }

  private static void structure(ByteArrayOutputStream out, int adType, byte[] data) {
    out.write(data.length + 1);
    out.write(adType);
    out.writeBytes(data);
  }

  private static UUID uuid16(int id) {
    return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
  }

  private static int u16(byte[] b, int at) {
    return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
  }

  private static String ascii(byte[] b, int from, int to) {
    return new String(b, from, Math.min(to, b.length) - from, StandardCharsets.US_ASCII);
  }

  private static byte[] concat(byte[] a, byte[] b) {
    byte[] c = Arrays.copyOf(a, a.length + b.length);
    System.arraycopy(b, 0, c, a.length, b.length);
    return c;
  }

  private static byte[] hex(String text) {
    byte[] b = new byte[text.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }

  private static String toHex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) {
      s.append(String.format("%02X", x));
    }
    return s.toString();
  }
}
