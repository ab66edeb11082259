package com.dallarex.util;

import com.dallarex.beacon.BeaconDevice;

import java.util.Comparator;

/**
 * Sorts strongest signal first: rssi -50 before -70, since -70 - (-50) = -20.
 */
class DescendingComparator
  implements Comparator
{
	final DeviceListAdapter adapter;

	DescendingComparator(DeviceListAdapter adapter2) {
	adapter=adapter2;
}

  public int compareItems(BeaconDevice beacon1, BeaconDevice beacon2)
  {
    return beacon2.rssi- beacon1.rssi;
  }

  public int compare(Object beacon1, Object beacon2)
  {
    return compareItems((BeaconDevice)beacon1, (BeaconDevice)beacon2);
  }
}
