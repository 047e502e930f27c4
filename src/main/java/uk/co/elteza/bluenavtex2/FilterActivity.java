package uk.co.elteza.bluenavtex2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Provides additional filters for the message headers that the app will display
 */
public class FilterActivity extends Activity {

    public static final boolean DEBUG = false;

    public static final String LOG_TAG = "FilterActivity";

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_screen);

        getActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
        getActionBar().setTitle(R.string.filter_messages);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final Button applyButton = (Button) findViewById(R.id.filter_button1);
        Button buttonBack = (Button) findViewById(R.id.filter_button2);
        final EditText AorB = (EditText) findViewById(R.id.editText302);
        final EditText S = (EditText) findViewById(R.id.editText303);
        final EditText M = (EditText) findViewById(R.id.editText304);
        final EditText one = (EditText) findViewById(R.id.editText305);
        final EditText two = (EditText) findViewById(R.id.editText306);

        // Listener for the Back to Prior screen button
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FilterActivity.this.onBackPressed();
            }
        });

        // Listener for the Apply Settings button
        applyButton.setOnClickListener(new View.OnClickListener() {

            private void interMessage() {
                boolean ABvalid = true;
                // Lower-cased so abchecker can test against 'a' and 'b'. The S and M fields are
                // upper-cased for alphachecker instead.
                String AorBstring = AorB.getText().toString().toLowerCase();
                // An empty field becomes "?" and counts as valid. Every field therefore adds at
                // least one character, and the checkers never see an empty string.
                if (AorBstring.length() == 0) {
                    AorBstring = "?";
                } else {
                    ABvalid = abchecker(AorBstring);
                }

                boolean Svalid = true;
                String Sstring = S.getText().toString().toUpperCase();
                if (Sstring.length() == 0) {
                    Sstring = "?";
                } else {
                    Svalid = alphachecker(Sstring);
                }

                boolean Mvalid = true;
                String Mstring = M.getText().toString().toUpperCase();
                if (Mstring.length() == 0) {
                    Mstring = "?";
                } else {
                    Mvalid = alphachecker(Mstring);
                }

                boolean Onevalid;
                String OneString = one.getText().toString();
                if (OneString.length() == 0) {
                    OneString = "?";
                    Onevalid = true;
                } else {
                    Onevalid = digitchecker(OneString);
                }

                boolean Twovalid;
                String TwoString = two.getText().toString();
                if (TwoString.length() == 0) {
                    TwoString = "?";
                    Twovalid = true;
                } else {
                    Twovalid = digitchecker(TwoString);
                }

                // converts the Save Settings results back to a message, and then attaches that to an intent.
                // It then returns it to the calling activity.

                if (ABvalid && Svalid && Mvalid && Onevalid && Twovalid) {
                    Intent resultIntent = new Intent();
                    // Example: channel "a", station "E", message empty, first number "1", second
                    // empty gives "aE?1?". Only first characters are checked, so longer
                    // valid-looking input is passed through whole and lengthens the result.
                    String result = AorBstring + Sstring + Mstring + OneString + TwoString;
                    resultIntent.putExtra("filterresult", result);
                    // Set the resultCode and the Intent
                    FilterActivity.this.setResult(RESULT_OK, resultIntent);
                    // Finish/close the current Activity and return
                    finish();
                }
            }

            @Override
            public void onClick(View v) {
                interMessage();
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu event is passed on.
        return true;
    }

    /**
     * Alphabet range checker.  This performs simple checks to make sure that the alphabetic filters
     * in the activity have been correctly input.  If they aren't it uses the Toast service to flag an error.
     * @param AorBstring the channel filter text
     * @return true if the first character is 'a' or 'b'
     */
    public boolean abchecker(String AorBstring) {
        boolean abvalid = false;
        // '`' is the character just below 'a' and 'c' just above 'b', so only 'a' or 'b' passes.
        // The caller must not pass an empty string, since charAt(0) would throw.
        if (('`' < AorBstring.charAt(0)) & (AorBstring.charAt(0) < 'c')) {
            abvalid = true;
        } else {
            Toast.makeText(this.getApplicationContext(), "Invalid channel character(s) entered", Toast.LENGTH_LONG).show();
        }
        return abvalid;
    }

    /**
     * Alphabet range checker.  This performs simple checks to make sure that the alphabetic filters
     * in the activity have been correctly input.  If they aren't it uses the Toast service to flag an error.
     * @param Sstring the station or message filter text
     * @return true if the first character is an upper case letter
     */
    public boolean alphachecker(String Sstring) {
        boolean alphavalid = false;
        // '@' and '[' bracket 'A'..'Z', so only an upper-case ASCII letter passes. The caller must
        // not pass an empty string.
        if (('@' < Sstring.charAt(0)) & (Sstring.charAt(0) < '[')) {
            alphavalid = true;
        } else {
            Toast.makeText(this.getApplicationContext(), "Invalid station/message character(s) entered", Toast.LENGTH_LONG).show();
        }
        return alphavalid;
    }

    /**
     * Digit range checker.  This performs simple checks to make sure that the numeric filters
     * in the activity have been correctly input.  If they aren't it uses the Toast service to flag an error
     * @param OneString the numeric filter text
     * @return true if the first character is a digit
     */
    public boolean digitchecker(String OneString) {
        boolean digitvalid = false;
        // '/' and ':' bracket '0'..'9', so only an ASCII digit passes. The caller must not pass an
        // empty string.
        if (('/' < OneString.charAt(0)) & (OneString.charAt(0) < ':')) {
            digitvalid = true;
        } else {
            Toast.makeText(this.getApplicationContext(), "Invalid number character(s) entered", Toast.LENGTH_LONG).show();
        }
        return digitvalid;
    }


}
