/*
 * Orders beacons strongest signal first: compare returns beacon2.rssi minus beacon1.rssi, so -50
 * against -70 gives -20 and -50 sorts ahead.
 */
package com.dallarex.util;

import com.dallarex.beacon.BeaconDevice;

import java.util.Comparator;

class DescendingComparator
  implements Comparator<BeaconDevice>
{
	final DeviceListAdapter adapter;

	DescendingComparator(DeviceListAdapter adapter) {
	this.adapter=adapter;
}

  public int compare(BeaconDevice beacon1, BeaconDevice beacon2)
  {
    return beacon2.rssi- beacon1.rssi;
  }
}
