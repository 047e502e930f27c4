/*
 * Screen that binds MldpBluetoothService and, once bound, registers for its two broadcasts and
 * connects to the saved receiver name. After the connected broadcast it records that first start
 * is done and writes "$H~". Received text is cut into lines, shown in the terminal view, and lines
 * beginning 'a' or 'b' are kept once in headers. The menu opens the message lists with the headers
 * that pass the saved filter, or opens the settings screens. Their results are saved in one
 * preferences file and most are also sent to the receiver as "$X,...~" commands.
 */
package uk.co.elteza.bluenavtex2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Connects to the receiver, shows what it sends, keeps the message headers and opens the other
 * screens with what they need.
 */
public class MldpTerminalActivity extends Activity {

    /**
     * Every value lives in the one private preferences file "PREFS"; each read supplies its own
     * default.
     */
    private static final String PREFS = "PREFS";
    private static final String PREFS_NAME = "BTNavtex";
    private static final String PREFS_START = "FIRSTSTART";
    private static final String PREFS_MYFILTERS = "MYFILTERS";
    private static final String PREFS_FILTER = "FILTER";
    private static final String PREFS_TIMERS = "SWITCH_TIMERS";

    /**
     * Request codes for startActivityForResult. PinActivity and AutoConnectActivity both use
     * REQUEST_SETTINGS and are told apart by the extra they return.
     */
    private static final int REQUEST_MY_FILTERS = 1;
    private static final int REQUEST_FILTER = 2;
    private static final int REQUEST_TIMERS = 3;
    private static final int REQUEST_SETTINGS = 4;

    /**
     * Holds a partial line between broadcasts, because one line can be split across notifications.
     */
    public String temp = "";
    /**
     * Headers in the order they arrived, each at most once.
     */
    public ArrayList<String> headers = new ArrayList<String>();
    public SharedPreferences prefs;

    private MldpBluetoothService mbleService;
    private TextView terminal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal);
        ActionBar myActionBar = getActionBar();
        myActionBar.setDisplayHomeAsUpEnabled(true);
        myActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_back);

        prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        terminal = (TextView) findViewById(R.id.terminal_text);
        terminal.setMovementMethod(new ScrollingMovementMethod());
        terminal.setText("Connecting...\n");

        Intent gattServiceIntent = new Intent(this, MldpBluetoothService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. Registering and connecting
        // wait for onServiceConnected.
        bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only in onServiceConnected, and unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        if (mbleService != null) {
            unregisterReceiver(bleServiceReceiver);
        }
        unbindService(bleServiceConnection);
        mbleService = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.terminal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read once here, because both menu_my and menu_set_my pass it on; "empty" is the default
        // when nothing has been saved.
        String myFilters = prefs.getString(PREFS_MYFILTERS, "empty");
        switch (item.getItemId()) {
            case R.id.menu_all:
                // The filtered list is taken at the moment of the click, so headers that arrive
                // later are not in the opened screen.
                startActivity(new Intent(this, HeaderActivity.class)
                        .putExtra("HEADERS", filteredHeaders()));
                break;
            case R.id.menu_my:
                startActivity(new Intent(this, MyHeaderActivity.class)
                        .putExtra("HEADERS", filteredHeaders())
                        .putExtra("MY_FILTER", myFilters));
                break;
            case R.id.menu_set_my:
                startActivityForResult(new Intent(this, My_Message_Activity.class)
                        .putExtra("myFILTERS", myFilters), REQUEST_MY_FILTERS);
                break;
            case R.id.menu_filter:
                startActivityForResult(new Intent(this, FilterActivity.class), REQUEST_FILTER);
                break;
            case R.id.menu_timers:
                startActivityForResult(new Intent(this, TimerActivity.class)
                        .putExtra("SWITCH_TIMERS", prefs.getString(PREFS_TIMERS, "                    ")),
                        REQUEST_TIMERS);
                break;
            case R.id.menu_custom:
                startActivityForResult(new Intent(this, PinActivity.class), REQUEST_SETTINGS);
                break;
            case R.id.menu_auto:
                startActivityForResult(new Intent(this, AutoConnectActivity.class), REQUEST_SETTINGS);
                break;
            // The up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes neither the preferences nor the receiver.
        if (resultCode != RESULT_OK) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        if (requestCode == REQUEST_MY_FILTERS) {
            editor.putString(PREFS_MYFILTERS, data.getStringExtra("myfilters"));
        } else if (requestCode == REQUEST_FILTER) {
            editor.putString(PREFS_FILTER, data.getStringExtra("filterresult"));
        } else if (requestCode == REQUEST_TIMERS) {
            // "hh:mm" four times, saved as hhmm after one separator, the layout TimerActivity reads.
            String times = data.getStringExtra("timerresult");
            // times must have at least 20 characters or substring throws. Example: "06:30  :
            // 18:00  :  " gives " 0630", "     ", " 1800", "     ", which is saved as " 0630
            // 1800     ". The raw string is sent unchanged.
            String saved = "";
            for (int i = 0; i < 20; i += 5) {
                saved = saved + " " + times.substring(i, i + 2) + times.substring(i + 3, i + 5);
            }
            editor.putString(PREFS_TIMERS, saved);
            mbleService.writeMLDP("$T," + times + "~");
        } else if (requestCode == REQUEST_SETTINGS) {
            // PinActivity answers as "pinresult", AutoConnectActivity as "nameresult"; an "N"
            // leads a name and a "P" a PIN.
            String result = data.hasExtra("pinresult") ? data.getStringExtra("pinresult")
                    : data.getStringExtra("nameresult");
            // The first character is the tag and the rest is the value. For example, "NNAVTEX02"
            // saves "NAVTEX02" as the name the next connect scans for, and sends "$N,NAVTEX02~". A
            // PIN is only sent, never saved.
            String value = result.substring(1);
            if (result.startsWith("N")) {
                editor.putString(PREFS_NAME, value);
                mbleService.writeMLDP("$N," + value + "~");
            } else {
                mbleService.writeMLDP("$P," + value + "~");
            }
        }
        // One apply covers whichever branch ran; after a PIN the editor holds no changes.
        editor.apply();
    }

    /**
     * The kept headers that pass the saved filter: each character of the filter other than '?'
     * must equal the header's character at the same place.
     */
    public String[] filteredHeaders() {
        // The default "?????" passes every header. Example: the filter "a?A" passes "aEA07" but
        // not "aED12", because 'D' differs from 'A' at index 2. A header shorter than a non-'?'
        // position fails.
        String filter = prefs.getString(PREFS_FILTER, "?????");
        ArrayList<String> passed = new ArrayList<String>();
        for (String header : headers) {
            boolean pass = true;
            for (int i = 0; i < filter.length(); i++) {
                if (filter.charAt(i) != '?'
                        && (i >= header.length() || header.charAt(i) != filter.charAt(i))) {
                    pass = false;
                }
            }
            if (pass) {
                passed.add(header);
            }
        }
        return passed.toArray(new String[0]);
    }

    private final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The receiver is registered before connect so that the connected broadcast from this
            // connect has a listener.
            mbleService = ((MldpBluetoothService.LocalBinder) service).getService();
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_BLE_CONNECTED");
            filter.addAction("ACTION_BLE_DATA_RECEIVED");
            registerReceiver(bleServiceReceiver, filter);
            mbleService.connect(prefs.getString(PREFS_NAME, "empty"));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Joins the received text into lines as the header screens do: '\n' ends a line and a
     * lowercase 'n' ends the receiver's reply.
     */
    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The saved "N" under FIRSTSTART records that a receiver has connected. The headers
            // arrive as the reply to "$H~".
            if ("ACTION_BLE_CONNECTED".equals(intent.getAction())) {
                terminal.append("Connected\n");
                prefs.edit().putString(PREFS_START, "N").apply();
                mbleService.writeMLDP("$H~");
                return;
            }
            String myData = intent.getStringExtra("BLE_SERVICE_DATA");
            // A broadcast without the data extra is ignored.
            if (myData == null) {
                return;
            }
            for (int count = 0; count < myData.length(); count++) {
                if (myData.charAt(count) != '\n') {
                    temp = temp + myData.charAt(count);
                    // Any 'n' clears the pending line and skips the rest of this chunk. Example:
                    // the chunk "NNNN\nn" shows "NNNN", then the final "n" resets temp, so the
                    // next reply starts on a fresh line.
                    if (temp.contains("n")) {
                        temp = "";
                        break;
                    }
                } else {
                    terminal.append(temp + "\n");
                    // Example: "aED12" is kept while "ZCZC ED12" is only shown. A second "$H~"
                    // reply adds no duplicates.
                    if ((temp.startsWith("a") || temp.startsWith("b")) && !headers.contains(temp)) {
                        headers.add(temp);
                    }
                    temp = "";
                }
            }
        }
    };
}
