package uk.co.elteza.bluenavtex2;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Displays help text information to the user
 *
 **/
public class HelpActivity extends Activity {

    /**
     * Provide a static to ensure whether the DEBUG type should be used
     */
    public static final boolean DEBUG = false;

    /**
     * Provide a tag to identify this class.
     */
    public static final String LOG_TAG = "HelpActivity";

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_view);

        ActionBar myActionBar = getActionBar();
        myActionBar.setTitle(R.string.m_help);
        myActionBar.setDisplayHomeAsUpEnabled(true);
        myActionBar.setHomeAsUpIndicator(R.drawable.ic_menu_back);

        // UnsupportedEncodingException can only come from the reader's charset name, and every
        // Java platform supports UTF-8.
        try {
            helpMessage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the previous screen when the home button is pressed.
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * This method pulls out the help file text from a separate
     * text file, and displays it on screen.
     * <p>
     * Allows for "scrolling to the end of the current text
     *
     * @throws UnsupportedEncodingException
     */
    public void helpMessage() throws UnsupportedEncodingException {
        // Read line by line; readLine strips line endings, so each line gets "\n" added back.
        InputStream inputStream = this.getResources().openRawResource(R.raw.navtex_help);
        TextView helpPage = (TextView) findViewById(R.id.helpPage);

        helpPage.setTextColor(Color.BLACK);
        helpPage.setMovementMethod(new ScrollingMovementMethod());
        if (inputStream != null) {
            String text = "";
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        text = text + line + "\n";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                helpPage.append(text);
            }
        }
    }
}
