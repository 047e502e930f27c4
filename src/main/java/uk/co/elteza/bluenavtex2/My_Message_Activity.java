/*
 * Edits the 18-character filter string used by the header list and returns it as the "myfilters"
 * result. onCreate fills eighteen single-character fields and three checkboxes from the
 * "myFILTERS" extra, split into groups A, B and M of six characters each. On OK, interMessage
 * rebuilds the string field by field: a ticked box turns its group into "1.....", a blank field
 * becomes ".", and any other field is uppercased and passed to alphachecker. alphachecker clears
 * the shared checkout flag when a first character is not allowed. A valid result finishes the
 * activity with RESULT_OK; an invalid one shows a toast and leaves the activity open.
 */
package uk.co.elteza.bluenavtex2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

public class My_Message_Activity extends Activity {

    /**
     * The incoming filter string, or 18 spaces when no extras arrive.
     */
    public String myFilters;
    public static final String LOG_TAG = "MyMessageActivity";
    public static final boolean DEBUG              = false;
    /**
     * Validation result shared by interMessage and alphachecker. It is reset to true at each OK
     * press, set false by the first invalid character, and not set back during that pass.
     */
    public boolean checkout = true;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);
        getActionBar().setTitle(R.string.set_my_messages);

        final Button okButton = (Button) findViewById(R.id.p_button1);
        final Button cancelButton = (Button) findViewById(R.id.p_button2);

        final EditText A1 = (EditText) findViewById(R.id.EditText301);
        final EditText A2 = (EditText) findViewById(R.id.EditText302);
        final EditText A3 = (EditText) findViewById(R.id.EditText303);
        final EditText A4 = (EditText) findViewById(R.id.EditText304);
        final EditText A5 = (EditText) findViewById(R.id.EditText305);
        final EditText A6 = (EditText) findViewById(R.id.EditText306);
        final EditText B1 = (EditText) findViewById(R.id.EditText307);
        final EditText B2 = (EditText) findViewById(R.id.EditText308);
        final EditText B3 = (EditText) findViewById(R.id.EditText309);
        final EditText B4 = (EditText) findViewById(R.id.EditText310);
        final EditText B5 = (EditText) findViewById(R.id.EditText311);
        final EditText B6 = (EditText) findViewById(R.id.EditText312);
        final EditText M1 = (EditText) findViewById(R.id.EditText313);
        final EditText M2 = (EditText) findViewById(R.id.EditText314);
        final EditText M3 = (EditText) findViewById(R.id.EditText315);
        final EditText M4 = (EditText) findViewById(R.id.EditText316);
        final EditText M5 = (EditText) findViewById(R.id.EditText317);
        final EditText M6 = (EditText) findViewById(R.id.EditText318);

        M6.requestFocus();

        final CheckBox CB1 = (CheckBox) findViewById(R.id.checkBox001);
        final CheckBox CB2 = (CheckBox) findViewById(R.id.checkBox002);
        final CheckBox CB3 = (CheckBox) findViewById(R.id.checkBox003);




        // Check for incoming filters
        Bundle extras = getIntent().getExtras();
        // Eighteen spaces put a space in every field, which OK later turns into '.'.
        if(extras == null)
        {
            myFilters = "                  ";
        }
        else
        {
            myFilters = extras.getString("myFILTERS");
            //Filters are in the form of 18 characters--> A1A2A3A4A5A6B1B2B3B4B5B6M1M2M3M4M5M6
            // "." for no filter, or an upper case char
            // CB = "1"

        }

        // Strings of any other length leave the fields and checkboxes as the layout sets them.
        if(myFilters.length() == 18) {
            A1.setText(myFilters.substring(0, 1));
            A2.setText(myFilters.substring(1, 2));
            A3.setText(myFilters.substring(2, 3));
            A4.setText(myFilters.substring(3, 4));
            A5.setText(myFilters.substring(4, 5));
            A6.setText(myFilters.substring(5, 6));
            B1.setText(myFilters.substring(6, 7));
            B2.setText(myFilters.substring(7, 8));
            B3.setText(myFilters.substring(8, 9));
            B4.setText(myFilters.substring(9, 10));
            B5.setText(myFilters.substring(10, 11));
            B6.setText(myFilters.substring(11, 12));
            M1.setText(myFilters.substring(12, 13));
            M2.setText(myFilters.substring(13, 14));
            M3.setText(myFilters.substring(14, 15));
            M4.setText(myFilters.substring(15, 16));
            M5.setText(myFilters.substring(16, 17));
            M6.setText(myFilters.substring(17));

            // A '1' leading a group is the checkbox flag that interMessage writes. For example,
            // "1.....A.....Q....." ticks CB1 and shows ".", "A" and "Q" in A1, B1 and M1.
            if(myFilters.charAt(0) == '1'){
                A1.setText(".");  // the "1" marks the checkbox, not a filter character
                CB1.setChecked(true);
            }
            if(myFilters.charAt(6) == '1'){
                B1.setText(".");
                CB2.setChecked(true);
            }
            if(myFilters.charAt(12) == '1'){
                M1.setText(".");
                CB3.setChecked(true);
            }
        }



        // Cancel button action

        cancelButton.setOnClickListener(new View.OnClickListener() {
            // Closes without calling setResult, so the caller receives RESULT_CANCELED.
            @Override
            public void onClick(View v) {
                // Close the activity
                onBackPressed();
            }
        });

        View.OnClickListener okListener;

        okListener = new View.OnClickListener() {

            public void interMessage(){
                // Starting true on each press stops an earlier rejected entry from blocking a
                // corrected one.
                checkout = true;
                String a1,a2,a3,a4,a5,a6;
                String b1,b2,b3,b4,b5,b6;
                String m1,m2,m3,m4,m5,m6;
                Intent intent;

                if(CB1.isChecked()){
                    // A ticked box replaces the whole group with "1....." and skips its fields, so
                    // their contents are neither read nor validated.
                    a1 = "1";
                    a2 = ".";
                    a3 = ".";
                    a4 = ".";
                    a5 = ".";
                    a6 = ".";
                }
                else {
                    // grab whats in each of the text inputs
                    a1 = A1.getText().toString().toUpperCase();

                    // Input was uppercased above, so a-z pass as A-Z. An empty field or a single
                    // space means no filter and becomes '.'.
                    if ((a1.length() == 0) || (a1.equals(" ")))
                        a1 = ".";
                    else {
                        // A failure is recorded in checkout, which is read once every field has
                        // been visited.
                        alphachecker(a1);
                    }

                    a2 = A2.getText().toString().toUpperCase();

                    if ((a2.length() == 0) || (a2.equals(" ")))
                        a2 = ".";
                    else {
                        alphachecker(a2);
                    }

                    a3 = A3.getText().toString().toUpperCase();

                    if ((a3.length() == 0) || (a3.equals(" ")))
                        a3 = ".";
                    else {
                        alphachecker(a3);
                    }

                    a4 = A4.getText().toString().toUpperCase();

                    if ((a4.length() == 0) || (a4.equals(" ")))
                        a4 = ".";
                    else {
                        alphachecker(a4);
                    }

                    a5 = A5.getText().toString().toUpperCase();

                    if ((a5.length() == 0) || (a5.equals(" ")))
                        a5 = ".";
                    else {
                        alphachecker(a5);
                    }

                    a6 = A6.getText().toString().toUpperCase();

                    if ((a6.length() == 0) || (a6.equals(" ")))
                        a6 = ".";
                    else {
                        alphachecker(a6);
                    }
                }


                // Group B follows the same rules as group A.
                if(CB2.isChecked()){
                    b1 = "1";
                    b2 = ".";
                    b3 = ".";
                    b4 = ".";
                    b5 = ".";
                    b6 = ".";
                }
                else {


                    b1 = B1.getText().toString().toUpperCase();

                    if ((b1.length() == 0) || (b1.equals(" ")))
                        b1 = ".";
                    else {
                        alphachecker(b1);
                    }

                    b2 = B2.getText().toString().toUpperCase();

                    if ((b2.length() == 0) || (b2.equals(" ")))
                        b2 = ".";
                    else {
                        alphachecker(b2);
                    }

                    b3 = B3.getText().toString().toUpperCase();

                    if ((b3.length() == 0) || (b3.equals(" ")))
                        b3 = ".";
                    else {
                        alphachecker(b3);
                    }

                    b4 = B4.getText().toString().toUpperCase();

                    if ((b4.length() == 0) || (b4.equals(" ")))
                        b4 = ".";
                    else {
                        alphachecker(b4);
                    }

                    b5 = B5.getText().toString().toUpperCase();

                    if ((b5.length() == 0) || (b5.equals(" ")))
                        b5 = ".";
                    else {
                        alphachecker(b5);
                    }

                    b6 = B6.getText().toString().toUpperCase();

                    if ((b6.length() == 0) || (b6.equals(" ")))
                        b6 = ".";
                    else {
                        alphachecker(b6);
                    }
                }



                // Putting "1" in m1 makes it the first character of the M group, matching the A and
                // B groups.
                if(CB3.isChecked()){
                    m1 = "1";
                    m2 = ".";
                    m3 = ".";
                    m4 = ".";
                    m5 = ".";
                    m6 = ".";
                }
                else {
                    m1 = M1.getText().toString().toUpperCase();  //Note m1 holds "1" when CB3 is checked

                    if ((m1.length() == 0) || (m1.equals(" ")))
                        m1 = ".";
                    else {
                        alphachecker(m1);
                    }

                    m2 = M2.getText().toString().toUpperCase();

                    if ((m2.length() == 0) || (m2.equals(" ")))
                        m2 = ".";
                    else {
                        alphachecker(m2);
                    }

                    m3 = M3.getText().toString().toUpperCase();

                    if ((m3.length() == 0) || (m3.equals(" ")))
                        m3 = ".";
                    else {
                        alphachecker(m3);
                    }

                    m4 = M4.getText().toString().toUpperCase();

                    if ((m4.length() == 0) || (m4.equals(" ")))
                        m4 = ".";
                    else {
                        alphachecker(m4);
                    }

                    m5 = M5.getText().toString().toUpperCase();

                    if ((m5.length() == 0) || (m5.equals(" ")))
                        m5 = ".";
                    else {
                        alphachecker(m5);
                    }

                    m6 = M6.getText().toString().toUpperCase();

                    if ((m6.length() == 0) || (m6.equals(" ")))
                        m6 = ".";
                    else {
                        alphachecker(m6);
                    }
                }


                  // Any invalid field cancels the whole result: the toast shows and the activity
                  // stays open with the entered text intact.
                  if(!checkout){

                      Toast.makeText(getApplicationContext(), "Invalid character(s) entered,  only single characters A-Z or a-z  are allowed", Toast.LENGTH_LONG).show();

                  }

                else {


                    intent = new Intent();
                    // Concatenates groups A, B and M in that order. For example, A1 = "Q" with the
                    // other A fields blank, B ticked and M blank gives "Q.....1...........". Each
                    // field contributes its whole text, so the string is 18 characters only when
                    // every field holds at most one character.
                    intent.putExtra("myfilters", a1 + a2 + a3 + a4 + a5 + a6 + b1 + b2 + b3 + b4 + b5 + b6 + m1 + m2 + m3 + m4 + m5 + m6);
                    // The caller reads this in onActivityResult under the key "myfilters".
                    setResult(RESULT_OK, intent);
                    finish();
                }




            }
            public void onClick(View v) {
                interMessage();
            }
        };

        okButton.setOnClickListener(okListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
           case android.R.id.home:
                // The Up arrow acts as Cancel.
                onBackPressed();
        }
        return true;
    }

    /**
     * Checks only the first character. Codes between '@' and '[' are exactly 'A' to 'Z', and '.'
     * is also accepted, so "Q" leaves checkout unchanged while "5" or "?" clears it. An empty
     * string is skipped. Returns the current checkout, which stays false once cleared until
     * interMessage resets it.
     */
    public boolean alphachecker(String myLetter){
        char let;
       if(myLetter.length() != 0){
        let = myLetter.charAt(0);

        // only 'A'-'Z' and '.' are accepted
        if (let > '@' && let < '[' || let == '.') {
            //nothing
        }
        else {
            if(checkout) {
                checkout = false;
            }
        }
       }

        return checkout;
    }
}
