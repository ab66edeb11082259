/*
 * Backs the scan ListView: each scan result goes through addDevice, which replaces or appends by
 * address, re-sorts the whole list with DescendingComparator and notifies the view, and getView
 * then binds a row from the sorted list. The hide-address setting is read whenever a row is bound,
 * so a change shows only once rows are bound again.
 */
package com.dallarex.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dallarex.application.MyApplication;
import com.dallarex.beacon.BeaconDevice;
import com.dallarex.locationbeacon.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The scan list: one row per address, strongest signal first.
 */
public class DeviceListAdapter extends BaseAdapter {

	private final ArrayList<BeaconDevice> devices = new ArrayList<BeaconDevice>();
	private final LayoutInflater inflater;

	public DeviceListAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
	}

	/** A device already listed under the same address is replaced by the new one. */
	public void addDevice(BeaconDevice device) {
		int i = 0;
		// Linear search by address, so repeated advertisements of one beacon refresh its row and
		// the row count stays the same.
		while (i < devices.size() && !devices.get(i).address.equals(device.address)) {
			i++;
		}
		if (i < devices.size()) {
			devices.set(i, device);
		} else {
			devices.add(device);
		}
		// Sorting on every add lets a changed RSSI move the row at once.
		Collections.sort(devices, new DescendingComparator(this));
		notifyDataSetChanged();
	}

	/** Null for a position off the list. */
	public BeaconDevice getDevice(int position) {
		return position >= 0 && position < devices.size() ? devices.get(position) : null;
	}

	public void clearDevices() {
		devices.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// Sorting reassigns positions, so this id doesn't stay with a device.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ItemViewHolder holder;
		// A recycled row already carries its holder in its tag, so the view lookups run once per
		// inflated row.
		if (view == null) {
			view = inflater.inflate(R.layout.listitem_device, parent, false);
			holder = new ItemViewHolder();
			holder.nameView = view.findViewById(R.id.device_name);
			holder.rssiView = view.findViewById(R.id.device_rssi);
			holder.distanceView = view.findViewById(R.id.device_distance);
			holder.addressView = view.findViewById(R.id.device_address);
			holder.statusView = view.findViewById(R.id.device_status);
			holder.valueView = view.findViewById(R.id.device_value);
			holder.timeView = view.findViewById(R.id.device_time);
			view.setTag(holder);
		} else {
			holder = (ItemViewHolder) view.getTag();
		}
		BeaconDevice device = devices.get(position);
		holder.nameView.setText(device.name);
		holder.rssiView.setText(device.rssi + " dBm");
		// BeaconParser computes distance only when it found a frame type, so typeless rows show no
		// distance rather than 0.00 m.
		holder.distanceView.setText(device.deviceType == null ? ""
				: String.format(Locale.US, "%.2f m", device.distance));
		holder.addressView.setText(MyApplication.hiddenAddress ? "" : device.address);
		holder.statusView.setText(device.deviceType);
		holder.valueView.setText(device.beaconData);
		holder.timeView.setText(DateFormat.getTimeInstance().format(new Date(device.time)));
		return view;
	}
}
