package com.dallarex.service;

import android.os.Binder;

/**
 * Lets in-process clients reach the service instance after binding.
 */
public class LocalBinder
  extends Binder
{
	final BluetoothLeService service;
	public LocalBinder(BluetoothLeService service2){
		service=service2;
	}
	public BluetoothLeService getService()
	{
		return service;
	}
}
