/*
 * Hands bound clients the BluetoothLeService that created it, for direct in-process calls.
 */
package com.dallarex.service;

import android.os.Binder;

public class LocalBinder
  extends Binder
{
	final BluetoothLeService service;
	public LocalBinder(BluetoothLeService service){
		this.service=service;
	}
	public BluetoothLeService getService()
	{
		return service;
	}
}
