package com.dallarex.beacon;

/**
 * One scanned device as the list shows it.
 */
public class BeaconDevice {
	public String name;
	public String address;
	public int rssi;
	/** "iBeacon", "UID" or "URL", prefixed "pBeacon_n_" when configurable; null with no beacon frame. */
	public String deviceType;
	/** The UUID or namespace+instance as 32 hex characters, or the URL. */
	public String beaconData;
	/** Estimated distance in metres, from the power at 1 m and the RSSI. */
	public double distance;
	/** When the advertisement was received, in milliseconds since the epoch. */
	public long time;
}
