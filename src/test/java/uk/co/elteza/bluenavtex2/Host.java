package uk.co.elteza.bluenavtex2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import navtex.NavtexReceiver;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the parts of Android that Robolectric leaves out: the bound service and the receiver in range. */
final class Host {

    private Host() {
    }

    /** Starts the real MldpBluetoothService and hands its binder to every bindService, as Android would. */
    static MldpBluetoothService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        MldpBluetoothService service = Robolectric.setupService(MldpBluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MldpBluetoothService.class),
                service.onBind(new Intent(app, MldpBluetoothService.class)));
        return service;
    }

    /** A receiver in range, holding three messages. */
    static NavtexReceiver receiver(String name) {
        Map<String, String[]> messages = new LinkedHashMap<>();
        messages.put("aED12", new String[] {"ZCZC ED12", "PLYMOUTH NAVIGATIONAL WARNING 123", "BUOY OFF STATION", "NNNN"});
        messages.put("aEA07", new String[] {"ZCZC EA07", "GALE WARNING ON PORTLAND", "NNNN"});
        messages.put("bGB01", new String[] {"ZCZC GB01", "SHIPPING FORECAST", "NNNN"});
        return new NavtexReceiver(RuntimeEnvironment.getApplication(), name, "00:1E:C0:12:34:56", messages);
    }

    /** The rows a message list shows. */
    static List<String> rows(Activity list) {
        ListView view = (ListView) list.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getCount(); i++) {
            rows.add((String) view.getItemAtPosition(i));
        }
        return rows;
    }

    /** Runs what is posted to the main thread: broadcasts, the receiver's answers and screen layout. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
