package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Host stand-in: Robolectric has no shadow for BluetoothDevice's hidden
 * createInsecureRfcommSocket(int), which BtCommService calls by reflection. This one hands out
 * a socket whose streams reach the {@link Logger} at the device's address, or whose connect()
 * fails when no logger is within reach there. Registered in
 * robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class LoggerDeviceShadow extends ShadowBluetoothDevice {
	@RealObject
	private BluetoothDevice mDevice;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocket(int pChannel) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		// pChannel is ignored; Android connects on that RFCOMM channel, here any channel reaches
		// the logger.
		Logger logger = Logger.at(mDevice.getAddress());
		if (logger == null) {
			// out of reach: as on a phone, the socket is made and only its connect() fails
			shadowOf(socket).setConnectException(new IOException("no device at " + mDevice.getAddress()));
			socket.close(); // Robolectric's socket throws that exception from connect() once closed
			return socket;
		}
		// a phone's socket delivers each write at once; a plain pipe wakes its reader only on flush
		PipedInputStream fromApp = new PipedInputStream(8192);
		shadowOf(socket).setOutputStream(new PipedOutputStream(fromApp) {
			@Override
			public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
				super.write(pBytes, pOffset, pLength);
				flush();
			}
		});
		logger.serve(fromApp, shadowOf(socket).getInputStreamFeeder());
		return socket;
	}
}
