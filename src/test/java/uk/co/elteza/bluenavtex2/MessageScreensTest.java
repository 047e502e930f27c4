/*
 * Tests the message screens opened directly with the extras MldpTerminalActivity gives them. The
 * service is already connected to the receiver that Host.receiver places in range, so requests
 * reach it. receiver.commands records what each tap sends, in order. List rows are read with
 * Host.rows and tapped through the ListView.
 */
package uk.co.elteza.bluenavtex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import navtex.NavtexReceiver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The rules the message screens rest on, each screen opened with the extras the terminal gives it. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {

    /**
     * Field initializers run before the constructor body, so the receiver is in range before
     * connect scans.
     */
    private final NavtexReceiver receiver = Host.receiver("NAVTEX01");

    public MessageScreensTest() {
        // Connecting and idling here means the link is ready before any screen binds to the
        // service.
        Host.bindService().connect("NAVTEX01");
        Host.idle();
    }

    /**
     * setClass adds the component, so a test can build intents that carry only extras.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        Host.idle();
        return activity;
    }

    private static void tap(Activity list, int position) {
        ListView view = (ListView) list.findViewById(android.R.id.list);
        // Passes the position both as the position and as the row id.
        view.performItemClick(view.getChildAt(position), position, position);
    }

    @Test
    public void allMessagesDropsBrokenHeadersToAPlaceholderAndSortsByTheirFirstThreeCharacters() {
        HeaderActivity all = open(HeaderActivity.class,
                new Intent().putExtra("HEADERS", new String[] {"bXY12", "aAB..", "aCD34"}));
        assertEquals(Arrays.asList(" XY12", ".CD34", "..."), Host.rows(all));

        shadowOf(all).clickMenuItem(R.id.menu_sort);
        assertEquals(Arrays.asList(".CD34", " XY12", "..."), Host.rows(all));

        shadowOf(all).clickMenuItem(R.id.menu_unsort);
        assertEquals(Arrays.asList(" XY12", ".CD34", "..."), Host.rows(all));
    }

    @Test
    public void bothListsTakeEachLineOnceAfterAPauseAndCloseBeforeTheServiceIsBound() {
        for (Class<? extends Activity> screen : Arrays.asList(HeaderActivity.class, MyHeaderActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("HEADERS", new String[] {"bGB01"}).putExtra("MY_FILTER", "1.....1.....1.....");
            Robolectric.buildActivity(screen, intent).create().destroy();

            ActivityController<? extends Activity> list = Robolectric.buildActivity(screen, intent).setup();
            Host.idle();
            list.pause().resume();
            Host.idle();
            tap(list.get(), 0);
            Host.idle();
            assertEquals("ZCZC GB01\nSHIPPING FORECAST\nNNNN\n",
                    ((TextView) list.get().findViewById(R.id.messagetext)).getText().toString());
        }
    }

    @Test
    public void myMessagesAppliesEachFilterGroupUnlessItsFirstCharacterIsOne() {
        // With "AB....X.....D....." only aAD01 and bXD04 pass. They are the two headers with 'D'
        // third and A, B or X second.
        String[] headers = {"aAD01", "aCD02", "aBE03", "bXD04", "bYD05", "bXE06"};
        MyHeaderActivity filtered = open(MyHeaderActivity.class,
                new Intent().putExtra("HEADERS", headers.clone()).putExtra("MY_FILTER", "AB....X.....D....."));
        assertEquals(Arrays.asList(".AD01", " XD04"), Host.rows(filtered));

        MyHeaderActivity unfiltered = open(MyHeaderActivity.class,
                new Intent().putExtra("HEADERS", headers.clone()).putExtra("MY_FILTER", "1.....1.....1....."));
        // When each group starts with '1', all six headers are listed.
        assertEquals(6, Host.rows(unfiltered).size());
    }

    @Test
    public void aTapWhileARequestIsOutstandingIsHeldBackUntilTheSecondWarns() {
        HeaderActivity all = open(HeaderActivity.class,
                new Intent().putExtra("HEADERS", new String[] {"aED12", "aEA07"}));
        tap(all, 0);
        tap(all, 1);
        tap(all, 1);
        assertEquals("OOPS!.. you lost some data.  Try again... ", ShadowToast.getTextOfLatestToast());
        tap(all, 1);
        Host.idle();
        assertEquals(Arrays.asList("$S,aED12~", "$S,aEA07~"), receiver.commands);
    }

    @Test
    public void setMyMessagesKeepsTheFieldOrderAndTheAllBoxes() {
        My_Message_Activity settings = open(My_Message_Activity.class,
                new Intent().putExtra("myFILTERS", "ABCDEF1.....GHIJKL"));
        assertEquals("B", ((EditText) settings.findViewById(R.id.EditText302)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBox002)).isChecked());
        assertEquals("L", ((EditText) settings.findViewById(R.id.EditText318)).getText().toString());

        ((EditText) settings.findViewById(R.id.EditText314)).setText("7");
        settings.findViewById(R.id.p_button1).performClick();
        assertFalse(settings.isFinishing());

        ((EditText) settings.findViewById(R.id.EditText314)).setText("h");
        settings.findViewById(R.id.p_button1).performClick();
        assertEquals("ABCDEF1.....GHIJKL", shadowOf(settings).getResultIntent().getStringExtra("myfilters"));
    }
}
