/*
 * Edits four switch times, two in the A boxes and two in the B boxes, which arrive packed in the
 * "SWITCH_TIMERS" extra and leave repacked under "timerresult". onCreate slices the incoming
 * string into the four boxes. The Enter listener's returnTimes rebuilds each box as "hh:mm" and
 * runs TimeFormatCheck on it. TimeCheck is reset to true at the start of each attempt and only
 * TimeFormatCheck clears it, so one bad time rejects the whole submission with a toast. Only when
 * every checked time passes does it set RESULT_OK and finish.
 */
package uk.co.elteza.bluenavtex2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class TimerActivity extends Activity {

	public static final String LOG_TAG = "TimerActivity";

	public static final boolean DEBUG = false;

	// BooleanCheck
	boolean TimeCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_back);

		Button Timer_Enter_Button = (Button) findViewById(R.id.Timer_Enter_Button);
		Button Timer_Cancel_Button = (Button) findViewById(R.id.Timer_Cancel_Button);
		// The four input boxes
		final EditText A1 = (EditText) findViewById(R.id.EditA1);
		final EditText A2 = (EditText) findViewById(R.id.EditA2);
		final EditText B1 = (EditText) findViewById(R.id.EditB1);
		final EditText B2 = (EditText) findViewById(R.id.EditB2);

		Bundle extras = getIntent().getExtras();
		String switchTimers = extras.getString("SWITCH_TIMERS");

		// The incoming string must be at least 20 characters long. Four-character runs at offsets
		// 1, 6, 11 and 16 fill the boxes, skipping one character before each.
		A1.setText(switchTimers.substring(1, 5));
		A2.setText(switchTimers.substring(6, 10));
		B1.setText(switchTimers.substring(11, 15));
		B2.setText(switchTimers.substring(16, 20));

		Timer_Cancel_Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Timer_Enter_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				returnTimes();
			}

			public void returnTimes(){
				// A1 and B1 start at "77:77", so if slicing fails the default remains and
				// TimeFormatCheck rejects it, because '7' is at least '3'.
				String timeA1 = "77:77";
				String timeA2;
				String timeB2 = "  :  ";
				String timeB1 = "77:77";
				TimeCheck = true;
				// Sets boolean check to true;

				// Try for input times
				try {
					// For example, "0930" becomes "09:30". Input shorter than two characters makes
					// substring throw, which keeps the "77:77" default.
					timeA1 = A1.getText().toString().substring(0, 2) + ":"
							+ A1.getText().toString().substring(2);
				} catch (Exception e) {

				}
				TimeFormatCheck(timeA1);
				// An empty A2 becomes a blank "  :  " slot and is not checked, so the second time
				// is optional.
				if (A2.getText().toString().length() == 0) {
					timeA2 = "  :  ";
				} else {
					try {
						timeA2 = A2.getText().toString().substring(0, 2) + ":"
								+ A2.getText().toString().substring(2);
					} catch (Exception e) {
						timeA2 = "77:77";
					}
					TimeFormatCheck(timeA2);
				}

				try {
					timeB1 = B1.getText().toString().substring(0, 2) + ":"
							+ B1.getText().toString().substring(2);
				} catch (Exception e) {

				}
				TimeFormatCheck(timeB1);
				// B2 follows the same rule: when empty it keeps the blank "  :  " and skips the
				// check.
				if (B2.getText().toString().length() != 0) {
					try {
						timeB2 = B2.getText().toString().substring(0, 2) + ":"
								+ B2.getText().toString().substring(2);
					} catch (Exception e) {
						timeB2 = "77:77";
					}
					TimeFormatCheck(timeB2);
				}

				if (TimeCheck == true) {

					Intent intent = new Intent();
					// Four 5-character fields are joined. For example, "09:30" + "  :  " + "18:00"
					// + "  :  " gives a 20-character result.
					intent.putExtra("timerresult", timeA1 + timeA2
							+ timeB1 + timeB2);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(getApplicationContext(),
							"Invalid time entered", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle button activities

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	// Checks an hh:mm time and clears TimeCheck if it is invalid.
	public boolean TimeFormatCheck(String s) {
		// Input such as "093" becomes "09:3", which is only 4 characters and fails here.
		if (s.length() < 5) {
			TimeCheck = false;
			return TimeCheck;
		}
		// The hour tens must be below '3', an hour tens of '2' needs an hour units below '4', and
		// the minute tens must be below '6'. For example, "24:00" fails on the second character,
		// while "23:59" passes.
		char c1 = s.charAt(0);
		char c2 = s.charAt(1);
		char c3 = s.charAt(3);

		if (c1 >= '3')
			TimeCheck = false;
		if (c1 == '2' && c2 >= '4')
			TimeCheck = false;
		if (c3 >= '6')
			TimeCheck = false;

		return TimeCheck;
	}

}
