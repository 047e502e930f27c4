/*
 * Drives MldpTerminalActivity end to end with the real service bound through Host and the receiver
 * Host.receiver places in range. Each test starts with a terminal that has connected and received
 * three headers. open picks a menu item and builds the screen it starts. giveBack hands the
 * screen's result back, as Android does for startActivityForResult. Assertions check the terminal
 * text, the saved preferences, and the commands, times and PIN the receiver recorded.
 */
package uk.co.elteza.bluenavtex2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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

@RunWith(RobolectricTestRunner.class)
public class MldpTerminalActivityTest {

    /**
     * Field initializers run before the constructor, so the receiver is in range when the terminal
     * connects.
     */
    private final NavtexReceiver receiver = Host.receiver("NAVTEX01");
    private MldpTerminalActivity terminal;

    public MldpTerminalActivityTest() {
        Host.bindService();
        // Binding first means the terminal's bindService is answered with the live service.
        terminal = openTerminal();
    }

    private static MldpTerminalActivity openTerminal() {
        MldpTerminalActivity terminal = Robolectric.buildActivity(MldpTerminalActivity.class).setup().get();
        // Idling runs the scan, the connection, the "$H~" request and the header reply.
        Host.idle();
        return terminal;
    }

    /** Picks a menu item of the terminal and opens the screen it starts. */
    private <T extends Activity> T open(int menuItem, Class<T> screen) {
        shadowOf(terminal).clickMenuItem(menuItem);
        // peek leaves the intent queued, and giveBack later takes it as the request that
        // receiveResult answers.
        Intent intent = shadowOf(terminal).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.idle();
        return activity;
    }

    /** Hands the screen's result back to the terminal, as Android does when the screen finishes. */
    private void giveBack(Activity screen) {
        // Only a finished screen has a result to give, so a refused input fails here.
        assertTrue(screen.isFinishing());
        shadowOf(terminal).receiveResult(shadowOf(terminal).getNextStartedActivity(),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Host.idle();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Host.idle();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    @Test
    public void connectsShowsTheHeadersAndEndsTheFirstStartQuestion() {
        // Each header appears on its own line after "Connected", and FIRSTSTART is now "N".
        assertEquals("Connecting...\nConnected\naED12\naEA07\nbGB01\n", text(terminal, R.id.terminal_text));
        assertEquals(Arrays.asList("aED12", "aEA07", "bGB01"), terminal.headers);
        assertEquals("N", terminal.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("FIRSTSTART", ""));
    }

    @Test
    public void allMessagesShowsTheMessageOfATappedHeader() {
        HeaderActivity all = open(R.id.menu_all, HeaderActivity.class);
        // A leading 'a' shows as '.' and a 'b' as a space.
        assertEquals(Arrays.asList(".ED12", ".EA07", " GB01"), Host.rows(all));

        ListView list = (ListView) all.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(2), 2, 2);
        Host.idle();
        // Tapping the third row sends "$S,bGB01~" and shows that message.
        assertEquals("$S,bGB01~", receiver.commands.get(receiver.commands.size() - 1));
        assertEquals("ZCZC GB01\nSHIPPING FORECAST\nNNNN\n", text(all, R.id.messagetext));
    }

    @Test
    public void myMessagesListsOnlyWhatTheSavedFilterLetsThrough() {
        My_Message_Activity settings = open(R.id.menu_set_my, My_Message_Activity.class);
        // These settings leave only aED12 in My messages.
        type(settings, R.id.EditText301, "e");
        ((CheckBox) settings.findViewById(R.id.checkBox002)).setChecked(true);
        type(settings, R.id.EditText313, "D");
        click(settings, R.id.p_button1);
        giveBack(settings);

        MyHeaderActivity mine = open(R.id.menu_my, MyHeaderActivity.class);
        assertEquals(Arrays.asList(".ED12"), Host.rows(mine));
    }

    @Test
    public void filterNarrowsAllMessagesAndAnInvalidChannelChangesNothing() {
        // The "c" is refused, so the screen stays open and the saved filter still passes all three
        // headers. With "a" in two fields, only aEA07 passes.
        FilterActivity filter = open(R.id.menu_filter, FilterActivity.class);
        type(filter, R.id.editText302, "c");
        click(filter, R.id.filter_button1);
        assertFalse(filter.isFinishing());
        assertEquals(3, terminal.filteredHeaders().length);

        type(filter, R.id.editText302, "a");
        type(filter, R.id.editText304, "a");
        click(filter, R.id.filter_button1);
        giveBack(filter);
        assertEquals(Arrays.asList(".EA07"), Host.rows(open(R.id.menu_all, HeaderActivity.class)));
    }

    @Test
    public void timersReachTheReceiverAndReopenWithTheTimesSent() {
        TimerActivity timers = open(R.id.menu_timers, TimerActivity.class);
        // "2500" is refused. Each later row fills A1, A2, B1 and B2, and every row is refused.
        type(timers, R.id.EditA1, "2500");
        click(timers, R.id.Timer_Enter_Button);
        assertFalse(timers.isFinishing());
        String[][] shortTimes = {{"0630", "1", "1800", ""}, {"0630", "", "1800", "1"}, {"12", "", "1800", ""}, {"123", "", "1800", ""}};
        for (String[] times : shortTimes) {
            type(timers, R.id.EditA1, times[0]);
            type(timers, R.id.EditA2, times[1]);
            type(timers, R.id.EditB1, times[2]);
            type(timers, R.id.EditB2, times[3]);
            click(timers, R.id.Timer_Enter_Button);
            assertFalse(timers.isFinishing());
        }

        type(timers, R.id.EditA1, "0630");
        type(timers, R.id.EditA2, "");
        type(timers, R.id.EditB1, "1800");
        type(timers, R.id.EditB2, "");
        click(timers, R.id.Timer_Enter_Button);
        giveBack(timers);
        // The receiver gets the colon layout. Reopening the screen shows the hhmm values read back
        // from the saved string.
        assertEquals("06:30  :  18:00  :  ", receiver.times);

        TimerActivity again = open(R.id.menu_timers, TimerActivity.class);
        assertEquals("0630", text(again, R.id.EditA1));
        assertEquals("1800", text(again, R.id.EditB1));
    }

    @Test
    public void customSettingsNameAndPinReachTheReceiverAndAutoConnectFindsAny() {
        // "SHORT" is refused as a name; "NAVTEX02" is accepted and saved. The PIN "1234" is only
        // sent to the receiver.
        PinActivity settings = open(R.id.menu_custom, PinActivity.class);
        type(settings, R.id.EditText202, "SHORT");
        click(settings, R.id.button201);
        assertFalse(settings.isFinishing());
        type(settings, R.id.EditText202, "NAVTEX02");
        click(settings, R.id.button201);
        giveBack(settings);

        PinActivity pin = open(R.id.menu_custom, PinActivity.class);
        type(pin, R.id.EditText204, "1234");
        click(pin, R.id.button203);
        giveBack(pin);
        assertEquals("1234", receiver.pin);

        // The next connect looks for the new name, which the receiver now has.
        terminal = openTerminal();
        // "$H~" as the last command shows that the new terminal connected.
        assertEquals("$H~", receiver.commands.get(receiver.commands.size() - 1));
        assertEquals("NAVTEX02", terminal.getSharedPreferences("PREFS", Context.MODE_PRIVATE).getString("BTNavtex", ""));

        AutoConnectActivity auto = open(R.id.menu_auto, AutoConnectActivity.class);
        click(auto, R.id.autoButton1);
        giveBack(auto);
        // Auto connect sends a name of eight spaces. Once saved, it trims to "" at connect, so the
        // next terminal takes any receiver, as "Connected\naED12" shows.
        assertEquals("$N,        ~", receiver.commands.get(receiver.commands.size() - 1));
        terminal = openTerminal();
        assertTrue(text(terminal, R.id.terminal_text).contains("Connected\naED12"));
    }
}
