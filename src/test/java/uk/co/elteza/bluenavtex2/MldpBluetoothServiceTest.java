/*
 * Tests MldpBluetoothService alone against the receiver Host.receiver places in range, with no
 * activity bound. Every broadcast the application has sent is read back from its shadow. The
 * receiver field is set before the service is bound.
 */
package uk.co.elteza.bluenavtex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import navtex.NavtexReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MldpBluetoothServiceTest {

    private final NavtexReceiver receiver = Host.receiver("NAVTEX01");
    private final MldpBluetoothService service = Host.bindService();

    /**
     * Every broadcast sent so far, in the order sent.
     */
    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void connectsByNameAndBroadcastsTheMessageAsked() {
        service.connect("NAVTEX01");
        Host.idle();
        // The connected broadcast comes first, before any data.
        assertEquals("ACTION_BLE_CONNECTED", broadcasts().get(0).getAction());

        service.writeMLDP("$S,aEA07~");
        Host.idle();
        String joined = "";
        // A reply can arrive split over several broadcasts. Joined, they give the message lines
        // followed by the closing "n".
        for (Intent data : broadcasts().subList(1, broadcasts().size())) {
            assertEquals("ACTION_BLE_DATA_RECEIVED", data.getAction());
            joined = joined + data.getStringExtra("BLE_SERVICE_DATA");
        }
        assertEquals("ZCZC EA07\nGALE WARNING ON PORTLAND\nNNNN\nn", joined);
    }

    @Test
    public void anotherNameConnectsToNothing() {
        // No device has this name, so no link is opened, writeMLDP drops the command, and neither
        // side sees anything.
        service.connect("OTHER");
        Host.idle();
        service.writeMLDP("$H~");
        Host.idle();
        assertTrue(broadcasts().isEmpty());
        assertTrue(receiver.commands.isEmpty());
    }
}
