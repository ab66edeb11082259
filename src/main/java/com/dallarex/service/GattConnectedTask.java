package com.dallarex.service;

/**
 * Started once a connection is up: discovers the services of the connected device.
 */
class GattConnectedTask implements Runnable {

	final BluetoothLeGattCallback callback;

	GattConnectedTask(BluetoothLeGattCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.service.bluetoothGatt.discoverServices();
	}
}
