package uk.co.elteza.bluenavtex2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Lets the user go back, or return an auto-connect result to the calling activity.
 */
public class AutoConnectActivity extends Activity {

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_connect);

        ActionBar myActionBar = getActionBar();
        myActionBar.setTitle(R.string.auto_connect);
        myActionBar.setDisplayHomeAsUpEnabled(true);
        myActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_back);

        // Buttons are wired only after setContentView, because findViewById returns views from the
        // inflated layout.
        autoActivity();
    }

    /**
     * Handling the user input, buttons and passing results back to calling program.
     */
    public void autoActivity() {
        final Button backButton = (Button) findViewById(R.id.autoButton2);
        Button autoConnectButton = (Button) findViewById(R.id.autoButton1);
        // Listener for the "back to prior screen" button
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without calling setResult, so the caller gets RESULT_CANCELED and no
                // "nameresult" extra.
                AutoConnectActivity.this.onBackPressed();
            }
        });

        autoConnectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // The reply is always this fixed string, an N followed by spaces, returned under
                // the extra key "nameresult".
                String result = "N        ";
                // Add the Result into the Intent
                resultIntent.putExtra("nameresult", result);
                // Set the resultCode and the Intent
                AutoConnectActivity.this.setResult(RESULT_OK, resultIntent);
                // Finish/close the current Activity and return
                finish();
            }
        });
    }

}
