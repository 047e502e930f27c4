/*
 * Stand-in for the Navtex receiver, a Bluetooth LE device that is not rebuilt here. It puts itself
 * in range of Robolectric's Bluetooth, is found by an LE scan under its name, accepts the
 * connection, serves the Microchip MLDP data characteristic and answers the app's commands from
 * the messages its caller gives it.
 */
package navtex;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class NavtexReceiver {

    private static final UUID MLDP_SERVICE = UUID.fromString("00035b03-58e6-07dd-021a-08123a000300");
    private static final UUID MLDP_DATA = UUID.fromString("00035b03-58e6-07dd-021a-08123a000301");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Every command received, in order. */
    public final List<String> commands = new ArrayList<>();
    public String times;
    public String pin;

    private final Map<String, String[]> messages;
    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());

    /** messages maps each header, such as "aED12", to its lines. */
    public NavtexReceiver(Context context, String name, String address, Map<String, String[]> messages) {
        this.messages = messages;
        BluetoothAdapter adapter =
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service =
                new BluetoothGattService(MLDP_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(MLDP_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(data);
        BluetoothGattCallback app = link.getGattCallback();
        // Sits between the app and the air: passes every event on and hears each write.
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                String command = new String(c.getValue(), StandardCharsets.UTF_8);
                air.post(() -> answer(g, c, app, command));
            }
        });
        air.post(() -> link.notifyConnection(device.getAddress()));
    }

    private void answer(BluetoothGatt gatt, BluetoothGattCharacteristic data, BluetoothGattCallback app,
                        String command) {
        commands.add(command);
        String body = command.substring(1, command.length() - 1);
        StringBuilder reply = new StringBuilder();
        if (command.equals("$H~")) {
            for (String header : messages.keySet()) {
                reply.append(header).append('\n');
            }
            reply.append('n');
        } else if (command.startsWith("$S,")) {
            for (String line : messages.getOrDefault(body.substring(2), new String[0])) {
                reply.append(line).append('\n');
            }
            reply.append('n');
        } else if (command.startsWith("$T,")) {
            times = body.substring(2);
        } else if (command.startsWith("$P,")) {
            pin = body.substring(2);
        } else if (command.startsWith("$N,")) {
            shadowOf(device).setName(body.substring(2));
        }
        // MLDP notifies at most 20 characters at a time.
        for (int i = 0; i < reply.length(); i += 20) {
            byte[] chunk = reply.substring(i, Math.min(reply.length(), i + 20)).getBytes(StandardCharsets.UTF_8);
            data.setValue(chunk);
            app.onCharacteristicChanged(gatt, data, chunk);
        }
    }
}
