/*
 * Shows received headers as a filtered list and asks the bound Bluetooth service for a message
 * when a header is clicked. onCreate binds the service, and once it connects, onResume registers
 * the data receiver and runs get_data. get_data reads the HEADERS and MY_FILTER extras, masks
 * headers that fail the three filter groups and fills the list. A click sends a request through
 * getMessage and sets inhibitor. The receiver assembles incoming text line by line into the
 * message view, and a buffered lowercase 'n' clears inhibitor. i_array records which rows were
 * clicked so that their colours can be restored after scrolling.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Lists the received message headers, filtered by the user's preferences, and requests
 * a message from the device when its header is clicked.
 */
public class MyHeaderActivity extends ListActivity {

    private final static String TAG = HeaderActivity.class.getSimpleName();
    private  MldpBluetoothService mbleService;

    /**
     * Set by getMessage while a request is outstanding; while true, clicks are not sent. It is
     * cleared when the receiver buffers an 'n', or on the second blocked click.
     */
    public boolean inhibitor = false;
    /**
     * Index into the current broadcast's string; reset to 0 at the start of each broadcast.
     */
    public int count = 0;
    /**
     * Partial line being assembled, kept across broadcasts so that a line split over two
     * broadcasts is joined before display.
     */
    public String temp = "";
    /**
     * Compaction buffer for headers that survive filtering, fixed at 600 entries, so at most that
     * many can be listed. Only the first ij entries are copied out, so leftovers from an earlier
     * call are not shown.
     */
    public String[] n_array = new String[600];
    /**
     * Counts clicks blocked by inhibitor; the second one resets it to 0 and releases the block.
     */
    public int onetry = 0;


    public static final boolean DEBUG              = false;
    /**
     * True while orientation is locked; decides which of the lock and unlock menu items is
     * visible.
     */
    public boolean lockFlag = false;
    /**
     * One row per listed header: [0] holds the displayed text and [1] stays null until the row is
     * clicked, after which the scroll listener paints it LightGreen.
     */
    public String[][] i_array;
    /**
     * Stops the receiver being registered twice, since onResume runs both from the lifecycle and
     * from onServiceConnected, and stops onDestroy unregistering one that was never registered.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // Requests the progress bar
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.header_list);
        ActionBar ab = getActionBar();
        ab.setTitle(R.string.my_messages);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_menu_back);


        //bind bleService
        Intent gattServiceIntent = new Intent(this, MldpBluetoothService.class);
        // Binding is asynchronous, so the first onResume may run while mbleService is still null;
        // the real setup happens when onServiceConnected calls onResume.
        bindService(gattServiceIntent, bleServiceConnection, BIND_AUTO_CREATE);

    }


    @Override
    protected void onResume() {
        super.onResume();
        if(mbleService!=null)
        {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_BLE_DATA_RECEIVED");
            if (!receiverRegistered) {
                registerReceiver(bleServiceReceiver, intentFilter);
                receiverRegistered = true;
            }
            // Runs on every resume and rebuilds the list from the intent extras.
            get_data();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //unbind bleService
        unbindService(bleServiceConnection);
        if (receiverRegistered) {
            unregisterReceiver(bleServiceReceiver);
        }
        mbleService = null;
    }



    // BLE Service Connection
    private final ServiceConnection bleServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Stores the service and calls onResume directly, so the receiver is registered and
            // the list is built now that writes are possible.
            mbleService = ((MldpBluetoothService.LocalBinder) iBinder).getService();
            onResume();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.locker, menu);


        // lockFlag picks which of the two items shows; invalidateOptionsMenu in
        // onOptionsItemSelected makes this run again after each toggle.
        if(!lockFlag) {

            menu.findItem(R.id.menu_lock).setVisible(true);
            menu.findItem(R.id.menu_unlock).setVisible(false);
        }
        else {
            menu.findItem(R.id.menu_lock).setVisible(false);
            menu.findItem(R.id.menu_unlock).setVisible(true);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_lock:

                // LOCKED keeps the current orientation; UNSPECIFIED below hands the choice back to
                // the system.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                lockFlag = true;
                invalidateOptionsMenu();
                break;
            case R.id.menu_unlock:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                lockFlag = false;
                invalidateOptionsMenu();
                break;
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }


    public void get_data() {


        // Check for incoming headers
        Bundle extras = getIntent().getExtras();

        // The filters below expect 'a' or 'b' as the first character of each header, check the
        // second character against group A or B, and check the third against group M.
        String tmp[] = extras.getStringArray("HEADERS");
        String[] j_array;

        String myfilters = extras.getString("MY_FILTER");

        // With 18 dots, no group starts with '1', so every group filter runs against dots only; a
        // short header such as "aAX" is then masked, because 'A' is not in "......".
        if (myfilters.contains("empty")) {
            Toast.makeText(getApplicationContext(), "No filter preferences set", Toast.LENGTH_LONG).show();
            myfilters = "..................";
        }



        // MY_FILTER must be at least 13 characters long; the settings screen produces 18, six each
        // for groups A, B and M.
        String a = myfilters.substring(0,6);
        String b = myfilters.substring(6,12);
        String m = myfilters.substring(12);

        //PROCESS "My Messages" by filtering out incl/excl filters
        if(a.charAt(0) != '1') {
            // A group whose first character is '1' (its ticked checkbox) is skipped, so every
            // header passes it. Otherwise a header shorter than 6 that starts with 'a' survives
            // only if its second character is in the group: with group "AB....", "aAX" stays and
            // "aCX" becomes the mask "..". Headers of 6 or more characters bypass all three
            // filters.
            for (int i = 0; i < tmp.length; i++) {
                if ((tmp[i].length() < 6) && (tmp[i].length() > 0)
                        && (tmp[i].charAt(0) == 'a')) {
                    if (!a.contains(tmp[i].substring(1, 2))) {
                        tmp[i] = "..";
                    }
                }
            }
        }



        // Same rule for 'b' headers against group B.
        if(b.charAt(0) != '1') {

            for (int i = 0; i < tmp.length; i++) {
                if ((tmp[i].length() < 6) && (tmp[i].length() > 0)
                        && (tmp[i].charAt(0) == 'b')) {
                    if (!b.contains(tmp[i].substring(1, 2))) {
                        tmp[i] = "..";
                    }
                }
            }
        }

        // Group M checks the third character of any unmasked header 3 to 5 characters long,
        // whatever its marker; "..", which starts with '.', is left alone.
        if(m.charAt(0) != '1') {

            for (int i = 0; i < tmp.length; i++) {
                if ((tmp[i].length() < 6) && (tmp[i].length() > 0)
                        && (tmp[i].charAt(0) != '.')
                        &&(tmp[i].length() > 2)) {// Careful this one starts at 2
                    if (!m.contains(tmp[i].substring(2, 3))) {
                        tmp[i] = "..";
                    }
                }
            }
        }




        //********* end filters

        // Use masking array to process data
        int ij = 0;
        // Keeps, in order, every header that does not contain ".."; ij ends as the number kept.
        for (int i = 0; i < tmp.length; i++) {

            if (!tmp[i].contains("..")) {
                n_array[ij] = tmp[i];
                ij++;
            }
        }

        // Pad n_array without ".." if length < 25

        if (ij < 25) {
            int j = ij;
            while (j < 25) {

                n_array[j] = "..";
                j++;
            }
        }


        // Only the first ij entries become the list, so anything past ij is never shown.
        j_array = Arrays.copyOf(n_array, ij);


        i_array = new String[j_array.length][2];






        // Swaps the marker for a display form: a header containing 'a' gets '.' as its first
        // character ("aAX" becomes ".AX"). Otherwise one containing 'b' gets a space ("bCY"
        // becomes " CY"), and anything else becomes "...".
        for (int i = 0; i < j_array.length; i++) {
            if (j_array[i] != null) {
                if (j_array[i].contains("a")) {
                    j_array[i] = "." + j_array[i].substring(1);
                }   // Plus
                else if (j_array[i].contains("b")) {
                    j_array[i] = " " + j_array[i].substring(1);
                }  // Blank
                else
                    j_array[i] = "...";  // Anything else (error)
            }
        }

        for (int i = 0; i < j_array.length; i++) {
            i_array[i][0] = j_array[i];
        }


        // Row positions match indexes into i_array, which the click and scroll listeners rely on.
        ListAdapter listAdapter = new ArrayAdapter<>(
                this, R.layout.header_list_item, R.id.header_item1, j_array);
        setListAdapter(listAdapter);


        setContentView(R.layout.header_list);


        final ListView listView = getListView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String header = (String) parent.getItemAtPosition(position);
                // Marks the row as clicked even if the click is blocked below, so the next idle
                // scroll still paints it LightGreen.
                i_array[position][1] = "RED";
                String data;
                // Undoes the display marker: ".AX" becomes "aAX" and " CY" becomes "bCY". A "..."
                // row becomes "a..", which contains ".." and so is never requested.
                if (header.contains("."))
                    data = "a" + header.substring(1);  //replace the display marker to get actual header
                else
                    data = "b" + header.substring(1);

                if(!inhibitor) {
                    if (!data.contains("..")) { //Don't process if msg user clicks on is a blank
                        // clear the message view
                        display_message(3);
                        //Get the selected row colour and make it LightGreen (i.e MANUALY take it)
                        // getChildAt indexes only the visible children. Position 12 with first
                        // visible position 10 is child 2.
                        TextView myTextView = (TextView) parent.getChildAt(position - listView.getFirstVisiblePosition()).findViewById(R.id.header_item1);
                        myTextView.setTextColor(getResources().getColor(R.color.LightGreen));
                        // The view was cleared first so that the reply, appended line by line by
                        // the receiver, starts at the top.
                        getMessage(data);
                    }
                }
                else
                {
                    // While a request is outstanding, the first blocked click is ignored; the
                    // second shows the warning and clears inhibitor so that the next click sends
                    // again.
                    onetry++;
                    if(onetry == 2){
                        Toast.makeText(getApplicationContext(), "OOPS!.. you lost some data.  Try again... ", Toast.LENGTH_LONG).show();
                        Toast.makeText(getApplicationContext(), "OOPS!.. you lost some data.  Try again... ", Toast.LENGTH_LONG).show();
                        onetry = 0;   // reset
                        inhibitor = false;
                    }
                }

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // ListView recycles row views while scrolling, so colours set on click do not
                // follow their data. Once scrolling stops, the visible rows are repainted from
                // i_array.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {


                    for(int i = listView.getFirstVisiblePosition(); i <= listView.getLastVisiblePosition(); i++) {
                        //Get the row colour and make it LightGreen (i.e MANUALY take it)


                        if(i_array[i][1]!=null) {
                            TextView myTextView = (TextView) listView.getChildAt(i - listView.getFirstVisiblePosition()).findViewById(R.id.header_item1);
                            myTextView.setTextColor(getResources().getColor(R.color.LightGreen));

                        }
                        else{
                            TextView myTextView = (TextView) listView.getChildAt(i - listView.getFirstVisiblePosition()).findViewById(R.id.header_item1);
                            myTextView.setTextColor(getResources().getColor(R.color.Green));

                        }

                        // set the d's to red  (if list gets scrolled thru and other d's pop back to green
                        if (i_array[i][0].length() >=3) {
                            // Red is applied after the other colours, so a row whose third
                            // displayed character is 'D' shows Red even when clicked; for example,
                            // " AD" is Red.
                            String thirdChar = i_array[i][0].substring(2,3);
                            if (thirdChar.contains("D")) {
                                TextView myTextView = (TextView) listView.getChildAt(i - listView.getFirstVisiblePosition()).findViewById(R.id.header_item1);
                                myTextView.setTextColor(getResources().getColor(R.color.Red));
                            }
                        }

                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * Mode 1 appends the buffered line temp with a newline, mode 2 appends "<", and mode 3 scrolls
     * to the top and clears the view; any other value only sets the movement method.
     */
    public void display_message(int mode) {

        final TextView messageView = (TextView) findViewById(R.id.messagetext);
        // Lets the TextView scroll by touch; it is set again on every call.
        messageView.setMovementMethod(new ScrollingMovementMethod());

        if (mode == 1) {
            messageView.append(temp + "\n");

        }
        if (mode == 2) {
            messageView.append("<");
        }

        if (mode == 3){
            messageView.scrollTo(0, 0);
            messageView.setText("");
        }
    }

    private final BroadcastReceiver bleServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String received;


            if ("ACTION_BLE_DATA_RECEIVED".equals(action)) {

                // A broadcast may hold part of a line, several lines, or both. temp carries the
                // unfinished tail into the next broadcast: "ABC\nDE" shows "ABC" and leaves "DE"
                // in temp.
                received = intent.getStringExtra("BLE_SERVICE_DATA");
                count = 0;

                //fill the data buffer i.e add the just received mldp value
                if (received != null) {
                    int len = received.length();
                    while (count < len) {
                        if (received.charAt(count) != '\n') {
                            temp = temp + received.charAt(count);
                            count++;
                            // A lowercase 'n' anywhere in the buffer ends the reply. The buffer is
                            // dropped without display, inhibitor is cleared so that another header
                            // can be requested, and the break discards the rest of this broadcast.
                            if (temp.contains("n")) {
                                temp = "";
                                inhibitor = false;
                                break;
                            }
                        } else {
                            display_message(1);   // append the completed line
                            temp = "";
                            count++;
                        }
                    }


                }
            }
        }

    };



    /**
     * Sends "$S," + header + "~" through the bound service, for example "$S,aAX~" for header
     * "aAX", then blocks further requests. It is reached only from the click listener that
     * get_data installs, and get_data runs only once mbleService is set.
     */
    public void getMessage(String value) {
        mbleService.writeMLDP("$S," + value + "~");
        inhibitor = true;


    }



}
