package uk.co.elteza.bluenavtex2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Provides options to scan for a navtex device.
 */
public class MainActivity extends Activity {

    /**
     * Debug flag is set to false in production applications.
     */
    public static final boolean DEBUG = false;

    private static final String TAG = MainActivity.class
            .getSimpleName();

    private static final String PREFS = "PREFS";
    private static final String PREFS_NAME = "BTNavtex";
    private static final String PREFS_START = "FIRSTSTART";
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    public boolean hardware = true;
    public String start = "Y";
    public String boatname = null;
    public SharedPreferences prefs;
    public boolean gps_enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);

        // Runtime permission requests exist only from API 23 (M). Earlier versions grant
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Only ask for the permission if location is switched on.
            if (checkLocationSet()) checkLocationPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // grab the saved setting information
        this.prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // "empty" is returned when the key was never saved. Any value without an 'N' brings up the
        // hardware dialog on every resume.
        this.start = prefs.getString(PREFS_START, "empty");
        // Show a dialog box indicating that the hardware must be installed if
        // it isn't already
        if (!start.contains("N")) {
            showalert();
        }
        this.boatname = prefs.getString(PREFS_NAME, "empty");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_scan:
                // Scan opens the terminal only while location is on, checked again on each tap.
                if (hardware && checkLocationSet()) {
                    goCall();
                }
                break;
            case R.id.menu_app_help:
                helpCall();
                break;
            // No break is needed; the switch ends here and true is returned.
            case android.R.id.home:
                onBackPressed();
        }
        return true;
    }

    /**
     * Browses to the help activity.
     */
    public void helpCall() {
        Intent helpIntent = new Intent(
                MainActivity.this, HelpActivity.class);
        startActivity(helpIntent);
    }

    /**
     * Browses to the bluetooth scan activity.
     */
    public void goCall() {
        Intent terminalIntent = new Intent(
                MainActivity.this, MldpTerminalActivity.class);
        startActivity(terminalIntent);
    }

    /**
     * On versions below M the flag keeps its current value, initially true. If the provider query
     * throws, the previous value is also kept.
     */
    public boolean checkLocationSet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                // Keep the previous value
            }
            // Queued twice, so the message stays on screen about twice as long.
            if (!gps_enabled) {
                Toast.makeText(this, R.string.location_not_set, Toast.LENGTH_LONG).show();
                Toast.makeText(this, R.string.location_not_set, Toast.LENGTH_LONG).show();
            }
        }
        return gps_enabled;
    }

    /**
     * Returns true only below M. On M and above it returns false whether or not the permission is
     * already held.
     */
    public boolean checkLocationPermission() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_location_permission)
                    .setMessage(R.string.rationale)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // Request code 99 identifies this request in the permission result
                        // callback.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //Prompt the user once explanation has been shown
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        }
                    })
                    .create()
                    .show();
        }
        return false;
    }

    /**
     * Asks the user whether they have installed the android compatible hardware for the app.
     * If they haven't opens the help activity
     */
    public void showalert() {
        // Display an alert dialog box with two separate buttons for yes/no
        AlertDialog.Builder myalert = new AlertDialog.Builder(this);
        myalert.setTitle("Have you installed the Nasa Marine Navtex bluetooth receiver for this app? ");
        // Do nothing if yes, bring up help if no
        myalert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Only "No" acts. Neither button stores a preference, so the dialog returns on each resume
        // until FIRSTSTART holds an 'N'.
        myalert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(),
                        "Compatible hardware must be installed", Toast.LENGTH_LONG)
                        .show();
                helpCall();
            }
        });
        myalert.show();
    }

}
