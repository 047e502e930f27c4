/*
 * Binds to MldpBluetoothService, lists the headers passed in the launching intent's "HEADERS"
 * extra, and on a tap asks the module for that message and streams the reply into a text view.
 * onCreate only starts the bind; onServiceConnected stores the service and calls onResume, which
 * registers the data receiver once and draws either the header list or the current line.
 * display_headers fills i_array, which the click and scroll listeners then use, row for row, to
 * track tapped rows and pick colours. getMessage sets inhibitor to block further requests until
 * the receiver sees an "n" in incoming data; temp carries a partial line between broadcasts.
 */
package uk.co.elteza.bluenavtex2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Comparator;

/**
 *  Provides an interface to access the bluetooth module, receive navtex messages from it and display the information
 */
public class HeaderActivity extends ListActivity {

    public static final boolean DEBUG = false;

    private static final String TAG = HeaderActivity.class
            .getSimpleName();

    /**
     * Read position within the current broadcast payload; reset to 0 on every receive.
     */
    public int count = 0;
    /**
     * Characters of the incoming line so far, kept across broadcasts until a '\n' shows it or an
     * "n" clears it.
     */
    public String temp = "";
    /**
     * True from the moment a request is written until an "n" arrives or the second blocked tap;
     * while true, taps send nothing.
     */
    public boolean inhibitor = false;
    /**
     * Counts taps made while inhibitor is set; at 2 it resets both itself and inhibitor.
     */
    public int onetry = 0;
    /**
     * Chooses whether display_headers sorts and whether the sort or unsort menu item is visible.
     */
    public boolean sortflag = false;
    public boolean lockFlag = false;
    /**
     * Guards against a second registerReceiver from repeated onResume calls and against
     * unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered = false;
    /**
     * One row per header slot: [0] is the displayed text, [1] becomes non-null ("RED") once the
     * row has been tapped.
     */
    public String[][] i_array;
    public int myOrientation;
    /**
     * Static, so it is shared by every instance; when true, onResume appends temp to the message
     * view instead of listing headers.
     */
    public static boolean message_mode = false;

    /**
     * Null until onServiceConnected, so onResume does nothing before the bind completes.
     */
    private MldpBluetoothService mbleService;

    /**
     * When the activity is first created a list of scrollable headers can be seen.  Individual messages can
     * be expanded further to be read by touching the header/time heading.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.header_list);
        ActionBar myActionBar = getActionBar();
        myActionBar.setDisplayHomeAsUpEnabled(true);
        myActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_back);
        myActionBar.setTitle(R.string.all_messages);
        Intent gattServiceIntent = new Intent(this, MldpBluetoothService.class);
        // The bind is asynchronous, so the onResume that follows onCreate still sees a null
        // service; the first real render comes from onServiceConnected.
        bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mbleService!=null){
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_BLE_DATA_RECEIVED");
            if (!receiverRegistered) {
                registerReceiver(bleServiceReceiver, filter);
                receiverRegistered = true;
            }

            if (!message_mode) {
                display_headers();
            } else {
                display_message(1);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check below.
        unbindService(bleServiceConnection);
        if (receiverRegistered) {
            unregisterReceiver(bleServiceReceiver);
        }
        mbleService = null;
    }

    /**
     * Shows either the sort or unsort item, and either the lock or unlock item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sorter, menu);
        if (sortflag == false) {
            menu.findItem(R.id.menu_unsort).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(true);
        } else {
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_unsort).setVisible(true);
        }
        if (lockFlag == false) {
            menu.findItem(R.id.menu_lock).setVisible(true);
            menu.findItem(R.id.menu_unlock).setVisible(false);
        } else {
            menu.findItem(R.id.menu_lock).setVisible(false);
            menu.findItem(R.id.menu_unlock).setVisible(true);
        }

        return true;
    }

    /**
     * Provides a functional menu for the user
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.menu_sort:
                sortflag = true;
                // Rebuilding the menu through onCreateOptionsMenu swaps the visible item;
                // display_headers then redraws from the intent extras in the new order.
                invalidateOptionsMenu();
                display_headers();
                return true;
            case R.id.menu_unsort:
                sortflag = false;
                invalidateOptionsMenu();
                display_headers();
                return true;
            case R.id.menu_lock:
                // LOCKED holds the current orientation until unlock sets UNSPECIFIED again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                lockFlag = true;
                invalidateOptionsMenu();
                return true;
            case R.id.menu_unlock:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                lockFlag = false;
                invalidateOptionsMenu();
                return true;
            case android.R.id.home:
                // Falls through to default, so home also returns true.
                onBackPressed();
            default:
                return true;
        }
    }

    /**
     * This method sorts the headers into the correct order
     * and then displays them on the screen in a telescopable window.
     */
    public void display_headers() {
        Bundle extras = getIntent().getExtras();
        // The intent must carry a "HEADERS" string array; the clone keeps sorting from reordering
        // the array stored in the extras.
        String[] existing_headers = extras.getStringArray("HEADERS").clone();
        String[] packed_headers = new String[existing_headers.length];
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        myOrientation = display.getRotation();

        // Sorts a copy of the array taken from the extras, by its first three characters only.
        if (sortflag) {
            // Order the headers by their first three characters
            Arrays.sort(existing_headers, new Comparator<String>() {

                @Override
                public int compare(String m1, String m2) {
                    // Headers shorter than three characters compare as "***", which sorts ahead of
                    // any prefix starting with a letter or digit.
                    if (m1.length() < 3) {
                        m1 = "***";
                    }
                    if (m2.length() < 3) {
                        m2 = "***";
                    }
                    String m1sub = m1.substring(0, 3);
                    String m2sub = m2.substring(0, 3);
                    return m1sub.compareTo(m2sub);
                }
            });
        }

        // Every slot starts as "..", so slots not filled by the packing loop are marked empty.
        for (int x = 0; x < packed_headers.length; x++) {
            packed_headers[x] = "..";
        }

        int packed_count = 0;
        // Moves headers without ".." to the front in their current order, e.g. ["aNE1", "..",
        // "bSA2"] becomes ["aNE1", "bSA2", ".."].
        for (int x1 = 0; x1 < existing_headers.length; x1++) {
            if (existing_headers[x1].contains("..") == false) {
                packed_headers[packed_count] = existing_headers[x1];
                packed_count++;
            }
        }

        int shown_count = 0;
        for (int x1 = 0; x1 < packed_headers.length; x1++) {

            // An empty slot stops the loop only past index 25; empty slots at index 25 or below
            // fall through and are shown as "...".
            if (packed_headers[x1].contains("..") && (x1 > 25)) {
                break;

            } else {
                // The lowercase channel letter is swapped for a display marker: a header
                // containing 'a' anywhere gets '.', else one containing 'b' gets a space, e.g.
                // "aNE12" becomes ".NE12" and "bNE12" becomes " NE12".
                if (packed_headers[x1].contains("a")) {
                    packed_headers[x1] = "." + packed_headers[x1].substring(1);
                } else if (packed_headers[x1].contains("b")) {
                    packed_headers[x1] = " " + packed_headers[x1].substring(1);
                } else {
                    packed_headers[x1] = "...";
                }
                shown_count++;
            }
        }

        // Sized to all slots, not just shown_count, so every shown list position indexes i_array
        // safely.
        i_array = new String[packed_headers.length][2];

        for (int index = 0; index < packed_headers.length; index++) {
            i_array[index][0] = packed_headers[index];

        }
        // The adapter gets only the shown_count processed slots; the rest stay in i_array.
        String[] shown_headers = Arrays.copyOf(packed_headers, shown_count);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                HeaderActivity.this, R.layout.header_list_item,
                R.id.header_item1, shown_headers);

        setListAdapter(adapter);

        setContentView(R.layout.header_list);

        final ListView lv = getListView();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reverses the display marker: any '.' gives channel "a", otherwise "b", e.g.
                // ".NE12" goes back to "aNE12".
                String header = (String) parent.getItemAtPosition(position);
                String message = "";
                // Recorded so the scroll-idle recolouring keeps this row light green after its
                // view is recycled.
                i_array[position][1] = "RED";
                if (header.contains(".")) {
                    message = "a" + header.substring(1);
                } else {
                    message = "b" + header.substring(1);
                }
                if (inhibitor == false) {
                    // A "..." placeholder maps to "a..". It sends no request.
                    if (message.contains("..") == false) {
                        // Clears and scrolls the message view to the top before the new message
                        // arrives.
                        display_message(3);
                        // getChildAt indexes visible children only, so the adapter position is
                        // offset by the first visible position.
                        TextView item_text = (TextView) lv.getChildAt(
                                position - lv.getFirstVisiblePosition()).findViewById(
                                R.id.header_item1);
                        @SuppressWarnings("deprecation")
                        int item_colour = getResources().getColor(R.color.LightGreen);
                        item_text.setTextColor(item_colour);
                        getMessage(message);
                    }
                } else {
                    // A blocked tap only counts; the second one warns twice in a row and releases
                    // the lock so the next tap can send.
                    onetry++;
                    if (onetry == 2) {
                        Toast.makeText(getApplicationContext(),
                                "OOPS!.. you lost some data.  Try again... ",
                                Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(),
                                "OOPS!.. you lost some data.  Try again... ",
                                Toast.LENGTH_LONG).show();
                        onetry = 0;
                        inhibitor = false;
                    }
                }
            }
        });


        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops, each visible row is recoloured: tapped rows light
                        // green, others green, then any row whose third character is 'D' red over
                        // either.
                        for (int i = lv.getFirstVisiblePosition(); i <= lv
                                .getLastVisiblePosition(); i++) {
                            if (i_array[i][1] != null) {
                                TextView item_text = (TextView) lv.getChildAt(
                                        i - lv.getFirstVisiblePosition()).findViewById(
                                        R.id.header_item1);
                                @SuppressWarnings("deprecation")
                                int item_colour = getResources().getColor(R.color.LightGreen);
                                item_text.setTextColor(item_colour);
                            } else {
                                TextView item_text = (TextView) lv.getChildAt(
                                        i - lv.getFirstVisiblePosition()).findViewById(
                                        R.id.header_item1);
                                @SuppressWarnings("deprecation")
                                int item_colour = getResources().getColor(R.color.Green);
                                item_text.setTextColor(item_colour);
                            }

                            // The guard keeps substring(2, 3) from throwing on entries shorter
                            // than three characters.
                            if (i_array[i][0].length() >= 3) {
                                String search_item = i_array[i][0].substring(2, 3);
                                if (search_item.contains("D")) {
                                    TextView item_text = (TextView) lv.getChildAt(
                                            i - lv.getFirstVisiblePosition()).findViewById(
                                            R.id.header_item1);
                                    @SuppressWarnings("deprecation")
                                    int item_colour = getResources().getColor(R.color.Red);

                                    item_text.setTextColor(item_colour);
                                }
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Updates the message text view: mode 1 appends the current line,
     * mode 2 appends a marker and mode 3 clears the view.
     *
     * @param mode the update mode
     */
    public void display_message(int mode) {
        // Any other mode value only sets the scrolling movement method and changes no text.
        TextView messageView = (TextView) findViewById(R.id.messagetext);
        messageView.setMovementMethod(new ScrollingMovementMethod());
        // Append text to extant text.
        if (mode == 1) {
            messageView.append(temp + "\n");
        }
        if (mode == 2) {
            messageView.append("<");
        }// Reset the screen.
        if (mode == 3) {
            messageView.scrollTo(0, 0);
            messageView.setText("");
        }
    }

    /**
     * This command asks the module to send back the message
     * identified by the given header.
     *
     * @param commandString
     */
    public void getMessage(String commandString) {
        // Command to get a message
        commandString = "$S," + commandString + "~";

        // A header such as "aNE12" is sent as "$S,aNE12~".
        mbleService.writeMLDP(commandString);
        // Set after the write so taps stay blocked until the receiver sees an "n".
        inhibitor = true;
    }

    private final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Assumes the service hands back its LocalBinder, which only works for a service in
            // the same process.
            MldpBluetoothService.LocalBinder bleLocalService = (MldpBluetoothService.LocalBinder) service;
            mbleService = bleLocalService.getService();
            // Called directly so the receiver is registered and the screen drawn now that the
            // service exists.
            onResume();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("ACTION_BLE_DATA_RECEIVED".equals(action)) {
                String myData = intent.getStringExtra("BLE_SERVICE_DATA");
                // Only the index resets; temp keeps any partial line from the previous broadcast.
                count = 0;
                if(myData !=null){
                    int dataLength = myData.length();
                    // Splits the payload into lines on '\n', e.g. "ab\ncd" shows "ab" and leaves
                    // "cd" in temp for the next broadcast.
                    while (count < dataLength) {
                        //Not \n? Add a character to the string
                        if (myData.charAt(count) != '\n') {
                            temp = temp + myData.charAt(count);
                            count += 1;

                            // An "n" clears the buffer and allows the next message request.
                            if (temp.contains("n")) {
                                // The return drops the rest of this payload. With "xn\ncd" the
                                // "cd" is never read, and an 'n' anywhere in a line, text
                                // included, triggers this.
                                HeaderActivity.this.temp = "";
                                inhibitor = false;
                                return;
                            }
                            //A '\n' ends the current line
                        } else {
                            //Use method to display a new line
                            display_message(1);
                            //Reset temp string to ""
                            HeaderActivity.this.temp = "";
                            // Steps past the newline, which is never added to temp.
                            count += 1;

                        }
                    }
                }

            }

        }
    };
}
