/*
 * Relays GATT events from the Android Bluetooth stack to the owning BluetoothLeService, mostly as
 * broadcast actions. A connect produces the connected broadcast and then starts a new thread
 * running GattConnectedTask with this callback, and a disconnect produces the disconnected
 * broadcast. Successful service discovery first enables notifications, then announces discovery.
 * Successful reads, and changes on the notify characteristic, go to broadcastUpdate. Write
 * callbacks only defer to the base class.
 */
package com.dallarex.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

class BluetoothLeGattCallback extends   BluetoothGattCallback{

	final BluetoothLeService service;
	
	BluetoothLeGattCallback(BluetoothLeService service) {
		this.service=service;
	}

	@Override
	public void onCharacteristicChanged(
			BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
		// Only changes on the notify characteristic are forwarded; notifications from any other
		// characteristic produce no broadcast.
		if (BluetoothLeService.notifyCharacteristicUuid.equals(characteristic.getUuid())) {
			service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// A failed read sends nothing, so receivers get no signal that the read ended.
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			service.broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
		}
	}


	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
	}


	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED)
		{
			service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
			// Each connect starts a fresh thread, after the connected broadcast has been sent.
			new Thread(new GattConnectedTask(this)).start();
		}
		else if (newState == BluetoothProfile.STATE_DISCONNECTED)
		{
			service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		}
	}


	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
	}


	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			// enableNotification reads service.bluetoothGatt, which connect has set by the time
			// discovery reports back.
			service.enableNotification();
			service.broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		}
	}

}
