// Stand-in for the MindWave Mobile EEG headset (a Bluetooth device): pairs it with Robolectric's adapter and writes
// its ThinkGear frames into the Bluetooth socket the app's BluetoothChatService connected.
package com.aldetor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.aldetor.common.BluetoothChatService;
import com.aldetor.common.Public;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

public class MindWaveHeadset {

	// Turns the adapter on with the headset bonded; call before MainActivity starts.
	public static void pair() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("20:68:9D:4C:10:01");
		shadowOf(device).setName("MindWave Mobile");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	// One second of headset output per value: a raw sample frame, then the frame carrying the attention.
	public static void send_attention(int... values) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int attention : values) {
			// Only one raw frame goes out per second here, where the headset sends 512 raw samples
			// a second. The raw value is attention times 20 less 1000, so attention 50 gives 0.
			out.write(raw_frame(attention * 20 - 1000));
			out.write(power_frame(attention));
		}
		write(out.toByteArray());
	}

	public static byte[] raw_frame(int raw) {
		byte[] f = { (byte) 0xAA, (byte) 0xAA, 0x04, (byte) 0x80, 0x02, (byte) (raw >> 8), (byte) raw, 0 };
		f[7] = checksum(f, 3, 7);
		return f;
	}

	// Poor signal at byte 4, eight 3-byte EEG powers from byte 7, attention at 32, meditation at 34.
	public static byte[] power_frame(int attention) {
		byte[] f = new byte[36];
		f[0] = (byte) 0xAA;
		f[1] = (byte) 0xAA;
		f[2] = 0x20;
		// Byte 4, the poor-signal value, stays 0, which the headset sends only with good contact,
		// so every frame reads as a clean signal.
		f[3] = 0x02;
		f[5] = (byte) 0x83;
		f[6] = 0x18;
		for (int i = 0; i < 8; i++) {
			int power = (attention + 1) * 1000 >> i;
			f[7 + i * 3] = (byte) (power >> 16);
			f[8 + i * 3] = (byte) (power >> 8);
			f[9 + i * 3] = (byte) power;
		}
		f[31] = 0x04;
		f[32] = (byte) attention;
		f[33] = 0x05;
		f[34] = (byte) (100 - attention);
		f[35] = checksum(f, 3, 35);
		return f;
	}

	// The bytes arrive in one read of the app's socket.
	public static void write(byte[] bytes) throws Exception {
		OutputStream feeder = feeder();
		feeder.write(bytes);
		feeder.flush();
	}

	// The headset goes away: the app's read ends and it sees the connection lost.
	public static void drop() throws Exception {
		feeder().close();
	}

	private static byte checksum(byte[] f, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += f[i] & 0xFF;
		}
		return (byte) ~sum;
	}

	// The socket of the app's latest connect.
	private static OutputStream feeder() throws Exception {
		Field socket = BluetoothChatService.class.getDeclaredField("mSocket");
		socket.setAccessible(true);
		return shadowOf((BluetoothSocket) socket.get(Public.mChatService)).getInputStreamFeeder();
	}
}
