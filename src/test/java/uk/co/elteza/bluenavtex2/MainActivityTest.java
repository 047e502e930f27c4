/*
 * Robolectric tests of MainActivity, the start screen, which is built afresh for each test. At
 * start it shows two dialogs: the location-permission rationale first, then the first-start
 * question. The tests cover answering that question, the scan menu item depending on the GPS
 * provider, the permission the rationale asks for, and the help screen showing the raw help file
 * word for word.
 */
package uk.co.elteza.bluenavtex2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with a newly set-up activity
     * and its dialogs.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Dialogs are listed in the order they were shown.
     */
    private AlertDialog dialog(int index) {
        return (AlertDialog) ShadowDialog.getShownDialogs().get(index);
    }

    @Test
    public void firstStartAsksForTheReceiverAndNoOpensHelp() {
        // Index 1, because the rationale dialog is shown first at index 0.
        AlertDialog question = dialog(1);
        assertEquals("Have you installed the Nasa Marine Navtex bluetooth receiver for this app? ",
                shadowOf(question).getTitle());
        // Answering "No" opens the help screen.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanOpensTheTerminalOnceLocationIsOn() {
        LocationManager location = main.getSystemService(LocationManager.class);
        // With GPS off, picking scan starts nothing. The second click on the same activity is
        // expected to work after GPS is switched on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(started).clickMenuItem(R.id.menu_scan);
        assertNull(shadowOf(started).getNextStartedActivity());

        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(started).clickMenuItem(R.id.menu_scan);
        assertEquals(MldpTerminalActivity.class.getName(),
                shadowOf(started).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rationaleOkAsksForCoarseLocation() {
        AlertDialog rationale = dialog(0);
        assertEquals(main.getString(R.string.title_location_permission), shadowOf(rationale).getTitle());
        // OK requests exactly one permission, coarse location.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void helpShowsTheHelpText() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The relative path resolves against the working directory, so the test expects to run
        // from the module root.
        String text = new String(Files.readAllBytes(Paths.get("src/main/res/raw/navtex_help.txt")),
                StandardCharsets.UTF_8);
        assertEquals(text, ((TextView) help.findViewById(R.id.helpPage)).getText().toString());
    }
}
