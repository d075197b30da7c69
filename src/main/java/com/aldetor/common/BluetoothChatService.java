/*
 * Opens an RFCOMM socket to a device over the serial-port UUID and hands it to a ConnectedThread,
 * which connects, reads and reports back through the handler. mState and mSocket are shared under
 * the object's lock. connect replaces mSocket, and each thread reports state only while its own
 * socket is still mSocket, so an earlier connection that is closing cannot overwrite the newer
 * one's state.
 */
package com.aldetor.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Connects to the headset's serial port and reads it on its own thread. The handler gets what 1
 * (arg1 the new state: 0 none, 1 listening or lost, 2 connecting, 3 connected) and what 2 (arg1
 * the count, obj a copy of the bytes read).
 */
public class BluetoothChatService {
	// Serial Port Profile
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler mHandler;
	private int mState;
	private BluetoothSocket mSocket;

	public BluetoothChatService(Context context, Handler handler) {
		mState = 0;
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	// A new connect drops the one before it.
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Closing the earlier socket makes its thread's blocking connect or read fail, so that
		// thread leaves its loop and ends.
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
		try {
			if (secure) {
				mSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			} else {
				mSocket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID);
			}
		} catch (IOException e) {
			// No socket could be made, so no thread starts and the state goes to 1.
			setState(1);
			return;
		}
		setState(2);
		// The socket's connect() blocks, so it runs on the new thread and the caller returns at
		// once with state 2.
		new ConnectedThread(mSocket).start();
	}

	// Only the current socket reports its state.
	private synchronized void setState(BluetoothSocket socket, int state) {
		if (socket == mSocket) {
			setState(state);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;
			try {
				mmSocket.connect();
				setState(mmSocket, 3);
				InputStream in = mmSocket.getInputStream();
				while ((bytes = in.read(buffer)) > 0) {
					// The next read reuses the buffer, so each message carries its own copy of
					// just the bytes read.
					mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
			}
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
			setState(mmSocket, 1);
		}
	}
}
