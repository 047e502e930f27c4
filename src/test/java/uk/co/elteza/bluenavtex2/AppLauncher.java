package uk.co.elteza.bluenavtex2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host, Robolectric, with the stand-in receiver (stubs/navtex) in range, and
 * prints what its screens show. Run with: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        Host.receiver("NAVTEX01");
        Host.bindService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Start screen: " + shadowOf(question).getTitle());
        question.dismiss();

        shadowOf(main).clickMenuItem(R.id.menu_scan);
        Intent scan = shadowOf(main).getNextStartedActivity();
        MldpTerminalActivity terminal = Robolectric.buildActivity(MldpTerminalActivity.class, scan).setup().get();
        Host.idle();
        System.out.println("Terminal:");
        System.out.print(((TextView) terminal.findViewById(R.id.terminal_text)).getText());
    }
}
