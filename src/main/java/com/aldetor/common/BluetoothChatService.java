package com.aldetor.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

// SKELETON: to be implemented
public class BluetoothChatService {
	public BluetoothChatService(Context context, Handler handler) {}
	public synchronized int getState() { return 0; }
	public synchronized void connect(BluetoothDevice device, boolean secure) {}
}
