/*
 * Bound Android service that owns a single GATT connection and turns its traffic into broadcast
 * intents. A client binds through LocalBinder, calls initialize to obtain the adapter, then calls
 * connect with a device address. BluetoothLeGattCallback reports events and calls back into
 * broadcastUpdate, broadcastAction and enableNotification. writeValue sends bytes to the write
 * characteristic of serviceUuid. The bluetoothGatt field is shared with that callback, and
 * writeValue and enableNotification use it without a null check, so they need a prior connect.
 * Unbinding closes the connection.
 */
package com.dallarex.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dallarex.util.BleCommands;
import com.dallarex.util.GattUuids;

import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothLeService
  extends Service
{
  /**
   * Parsed once at class load, so later changes to the GattUuids strings do not reach these
   * constants.
   */
  public static final UUID heartRateUuid = UUID.fromString(GattUuids.heartRateMeasurement);
  public static final UUID notifyCharacteristicUuid = UUID.fromString(GattUuids.notifyCharacteristic);
  public static final UUID serviceUuid = UUID.fromString(GattUuids.serviceUuid);
  public static final UUID writeCharacteristicUuid = UUID.fromString(GattUuids.writeCharacteristic);
  private BluetoothAdapter bluetoothAdapter;
  private BluetoothManager bluetoothManager;
  /**
   * Null before connect and after close; package-private so the callback side can see it.
   */
  BluetoothGatt bluetoothGatt;
  private String deviceAddress;
  /**
   * Built during field initialisation with this, so the callback and binder hold this instance.
   */
  private final BluetoothGattCallback gattCallback = new BluetoothLeGattCallback(this);
  private final IBinder binder = new LocalBinder(this);

  /**
   * The heart-rate characteristic becomes a decimal string; any other characteristic becomes hex
   * text. With value {0x00, 0x48}, bit 0 is clear, so UINT8 is read at offset 1, giving "72". With
   * {0x01, 0x2C, 0x01}, the value is a little-endian UINT16 from bytes 1 and 2, giving "300".
   */
  void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic)
  {
    Intent intent = new Intent(action);
    if (heartRateUuid.equals(characteristic.getUuid()))
    {
      // Bit 0 of the flags in value byte 0 picks FORMAT_UINT16, else FORMAT_UINT8
      int format;
      if ((0x1 & characteristic.getValue()[0]) != 0)
        format = BluetoothGattCharacteristic.FORMAT_UINT16;
      else
        format = BluetoothGattCharacteristic.FORMAT_UINT8;
      // Needs enough bytes after the flags byte for the chosen format, because intValue() unboxes
      // the result of getIntValue.
      intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(characteristic.getIntValue(format, 1).intValue()));
    }
    else
    {
      intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", BleCommands.toHexString(characteristic.getValue()));
    }
    sendBroadcast(intent);
  }

  final void broadcastAction(String action)
  {
    sendBroadcast(new Intent(action));
  }

  /**
   * Enables delivery locally, and for the notify characteristic only, also writes the
   * client-config descriptor so the device itself starts sending.
   */
  public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled)
  {
    if ((bluetoothAdapter != null) && (bluetoothGatt != null))
    {
      bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
      if (notifyCharacteristicUuid.equals(characteristic.getUuid()))
      {
        // Assumes the notify characteristic exposes the clientConfig descriptor.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.clientConfig));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
      }
    }
    else
    {
      Log.w("BluetoothLeService", "BluetoothAdapter not initialized");
    }
  }

  /**
   * Does nothing when the service or the write characteristic is absent; bluetoothGatt must
   * already be set.
   */
  public void writeValue(byte[] data)
  {
    BluetoothGattService gattService = bluetoothGatt.getService(serviceUuid);
    if (gattService != null)
    {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(writeCharacteristicUuid);
      if (characteristic != null)
      {
        characteristic.setValue(data);
        // No acknowledgement is awaited.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        bluetoothGatt.writeCharacteristic(characteristic);
      }
    }
  }

  /**
   * The manager is looked up once and cached, while the adapter is fetched again on every call;
   * returns false if either is unavailable.
   */
  public boolean initialize()
  {
    if (bluetoothManager == null)
    {
      bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
      if (bluetoothManager == null)
        return false;
    }
    bluetoothAdapter = bluetoothManager.getAdapter();
    return bluetoothAdapter != null;
  }

  /**
   * Returns true whenever the adapter and address are non-null, even if getRemoteDevice gives
   * null. The same-address check only logs; any existing GATT object is still dropped and a new
   * connectGatt is made.
   */
  public boolean connect(String address)
  {
    if ((bluetoothAdapter != null) && (address != null))
    {
      if ((deviceAddress != null) && (address.equals(deviceAddress)) && (bluetoothGatt != null))
        Log.d("BluetoothLeService", "Trying to use an existing mBluetoothGatt for connection.");
      BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
      if (device != null)
      {
        if (bluetoothGatt != null)
        {
          bluetoothGatt.close();
          bluetoothGatt.disconnect();
          bluetoothGatt = null;
        }
        // autoConnect is false, so this is a direct connection attempt, and its outcome arrives
        // through gattCallback.
        bluetoothGatt = device.connectGatt(this, false, this.gattCallback);
      }
      deviceAddress = address;
      return true;
    }
    Log.w("BluetoothLeService", "BluetoothAdapter not initialized or unspecified address.");
    return false;
  }

  /**
   * Keeps the GATT object for reuse; close is what releases it.
   */
  public void disconnect()
  {
    if ((bluetoothAdapter != null) && (bluetoothGatt != null))
      bluetoothGatt.disconnect();
  }

  public void close()
  {
    if (bluetoothGatt != null)
    {
      bluetoothGatt.close();
      bluetoothGatt = null;
    }
  }

  public void enableNotification()
  {
    BluetoothGattService gattService = bluetoothGatt.getService(serviceUuid);
    if (gattService != null)
    {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(notifyCharacteristicUuid);
      if (characteristic != null)
        setCharacteristicNotification(characteristic, true);
    }
  }

  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }

  /**
   * Releases the GATT connection when a client unbinds.
   */
  public boolean onUnbind(Intent intent)
  {
    close();
    return super.onUnbind(intent);
  }
}
