/*
 * Holds UUID strings in the Bluetooth base form. BluetoothLeService parses them once at class
 * load, so changing these mutable fields afterwards does not affect it.
 */
package com.dallarex.util;

public class GattUuids
{
  public static String heartRateMeasurement = "00002a37-0000-1000-8000-00805f9b34fb";
  public static String clientConfig = "00002902-0000-1000-8000-00805f9b34fb";
  public static String notifyCharacteristic = "0000fff2-0000-1000-8000-00805f9b34fb";
  public static String serviceUuid = "0000fff0-0000-1000-8000-00805f9b34fb";
  public static String writeCharacteristic = "0000fff1-0000-1000-8000-00805f9b34fb";
}
