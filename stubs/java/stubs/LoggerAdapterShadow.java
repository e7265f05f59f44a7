package stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Host stand-in: discovery. When the app starts discovery, the host broadcasts ACTION_FOUND for
 * each {@link Logger} within reach (its name, not bonded) and then ACTION_DISCOVERY_FINISHED, as
 * a phone's Bluetooth stack does. Registered in robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class LoggerAdapterShadow extends ShadowBluetoothAdapter {

	@Implementation
	@Override
	protected boolean startDiscovery() {
		boolean started = super.startDiscovery();
		// Sent even if super returns false; Android announces nothing when discovery fails.
		for (Logger logger : Logger.all()) {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(logger.address());
			((ShadowBluetoothDevice) Shadow.extract(device)).setName(logger.name());
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		return started;
	}
}
