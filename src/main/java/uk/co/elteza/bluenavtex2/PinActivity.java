/*
 * Lets the user enter either an 8-character name or a 4-character PIN and returns it to the
 * calling activity as a result. Each submit button checks the length of its own edit box. On
 * success it puts the text, prefixed with "N" or "P", under the "pinresult" extra, sets RESULT_OK
 * and finishes; otherwise it shows a toast and stays open. Both back buttons and the action bar
 * home arrow call onBackPressed and set no result.
 */
package uk.co.elteza.bluenavtex2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PinActivity extends Activity  {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		// The calls below use the action bar directly, so the activity's theme must provide one.
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.custom_settings); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_back);

		//Editboxes
		final EditText name_view = (EditText) findViewById(R.id.EditText202);
		final EditText pin_view = (EditText) findViewById(R.id.EditText204);

		//Buttons
		Button pinButton = (Button) findViewById(R.id.button203);
		Button nameButton = (Button) findViewById(R.id.button201);
		Button pinBackButton = (Button) findViewById(R.id.button204);
		Button nameBackButton = (Button) findViewById(R.id.button202);

		View.OnClickListener nameListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check is for exactly 8 characters. For example, "ABCDEFGH" comes back as
				// "NABCDEFGH", and the leading letter separates a name result from a PIN result in
				// the shared extra.
				if (name_view.getText().length() == 8)
				{
					Intent intent = new Intent();
					intent.putExtra("pinresult","N"+name_view.getText());
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Must be 8 characters long" , Toast.LENGTH_LONG).show();
				}
			}			
		};

		View.OnClickListener nameBackListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PinActivity.this.onBackPressed();
			}			
		};
		
		View.OnClickListener pinListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check is for exactly 4 characters of any kind. For example, "1234" comes
				// back as "P1234".
				if (pin_view.getText().length() == 4)
						{
							Intent intent = new Intent();
							intent.putExtra("pinresult","P"+pin_view.getText());
							setResult(RESULT_OK, intent);
							finish();
						}
						else
						{
							Toast.makeText(getApplicationContext(),"Must be 4 characters long" , Toast.LENGTH_LONG).show();
						}
			}			
		};
		
		View.OnClickListener pinBackListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PinActivity.this.onBackPressed();
			}			
		};
		
		
		 // Submit and back listeners are wired per button, so each submit button validates only
		 // its own box.
		 pinButton.setOnClickListener(pinListener);
		 nameButton.setOnClickListener(nameListener);
		 pinBackButton.setOnClickListener(pinBackListener);
		 nameBackButton.setOnClickListener(nameBackListener);
		
	}
	//end onCreate

	     @Override
	     public boolean onOptionsItemSelected(MenuItem item) {
	         // handle button activities
		    
	     if (item.getItemId() == android.R.id.home) {
		    onBackPressed();
		   }
	     // Returns true for every menu item, so every selection counts as handled even when it is
	     // not the home arrow.
	     return true;
	     }

	}
