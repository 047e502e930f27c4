/*
 * Finds a Bluetooth LE device by its advertised name, connects to it and turns on notifications
 * for one data characteristic. It then broadcasts "ACTION_BLE_CONNECTED" once, and broadcasts each
 * notified value as "ACTION_BLE_DATA_RECEIVED". The steps run as a chain of callbacks: connect()
 * starts a scan, the first matching scan result stops it and opens GATT, the connected state
 * starts service discovery, discovery writes the notification descriptor, and that write's answer
 * stores the characteristic. writeMLDP only sends after that last step. Bound activities reach the
 * instance through LocalBinder and share its gatt, characteristic and wanted-name state.
 */
package uk.co.elteza.bluenavtex2;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Keeps the Bluetooth LE link to the receiver's Microchip MLDP module: finds the receiver by name,
 * broadcasts what it sends and writes commands to it.
 */
public class MldpBluetoothService extends Service {

    /**
     * Commands are written to the data characteristic and the replies are notified on that same
     * characteristic.
     */
    private static final UUID MLDP_SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    private static final UUID MLDP_DATA = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
    /**
     * Descriptor that onServicesDiscovered sets to ENABLE_NOTIFICATION_VALUE so that the device
     * starts sending notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private BluetoothLeScanner scanner;
    /**
     * Set as soon as a matching device is chosen, which makes later scan results ignored; cleared
     * only by connect().
     */
    private BluetoothGatt gatt;
    /**
     * Stays null until the notification descriptor write is answered, and works as the ready flag
     * that writeMLDP checks.
     */
    private BluetoothGattCharacteristic dataCharacteristic;
    /**
     * Trimmed name to match; an empty string matches any device.
     */
    private String wantedName;

    public class LocalBinder extends Binder {
        /**
         * Hands back the service object itself, so a bound activity calls connect and writeMLDP
         * directly.
         */
        MldpBluetoothService getService() {
            return MldpBluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gatt != null) {
            gatt.close();
        }
    }

    /**
     * Scans for the receiver called name and connects to it. A blank name or "empty" takes the
     * first receiver found.
     */
    public void connect(String name) {
        // Dropping any earlier link lets connect run again, for example after the name is changed.
        // Clearing the characteristic makes writeMLDP send nothing until the new link is ready.
        if (gatt != null) {
            gatt.close();
            gatt = null;
            dataCharacteristic = null;
        }
        // name must not be null. Example: " NAVTEX01 " becomes "NAVTEX01". The "empty" default
        // that the activity reads from preferences, or a name of only spaces, becomes "" and so
        // matches the first device scanned.
        wantedName = name.trim();
        if (wantedName.equals("empty")) {
            wantedName = "";
        }
        scanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
                .getBluetoothLeScanner();
        // When the adapter offers no LE scanner, no scan starts and nothing is ever broadcast.
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    /**
     * Sends the string to the receiver. Nothing is sent while no receiver is connected.
     */
    public void writeMLDP(String data) {
        // Null until onDescriptorWrite, so commands sent before the link is ready are dropped and
        // not queued.
        if (dataCharacteristic == null) {
            return;
        }
        // The whole command, such as "$S,aEA07~", goes out as one characteristic write.
        dataCharacteristic.setValue(data);
        gatt.writeCharacteristic(dataCharacteristic);
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String found = result.getDevice().getName();
            // Results can keep arriving before stopScan takes hold, so the gatt check makes the
            // first match win. A device with no name only matches when wantedName is empty,
            // because equals(null) is false.
            if (gatt == null && (wantedName.isEmpty() || wantedName.equals(found))) {
                scanner.stopScan(this);
                // autoConnect is false, so this makes a direct connection attempt.
                gatt = result.getDevice().connectGatt(MldpBluetoothService.this, false, gattCallback);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Only the connected state leads on; a disconnect changes nothing here, and gatt stays
            // set until connect() is called again.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(MLDP_SERVICE);
            // On a device without the MLDP service the link stays open but never becomes ready and
            // no broadcast is sent.
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic data = service.getCharacteristic(MLDP_DATA);
            // Both steps are needed: the local setting routes notifications to
            // onCharacteristicChanged, and the descriptor write asks the device to send them.
            g.setCharacteristicNotification(data, true);
            BluetoothGattDescriptor config = data.getDescriptor(CLIENT_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The descriptor's owner is the data characteristic. Storing it here opens writeMLDP,
            // and the broadcast that follows lets the activity send its first command.
            dataCharacteristic = descriptor.getCharacteristic();
            sendBroadcast(new Intent("ACTION_BLE_CONNECTED"));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent("ACTION_BLE_DATA_RECEIVED");
            // Decodes the whole value from offset 0. A long reply arrives as several such
            // broadcasts, which the receiver must join.
            intent.putExtra("BLE_SERVICE_DATA", characteristic.getStringValue(0));
            sendBroadcast(intent);
        }
    };
}
