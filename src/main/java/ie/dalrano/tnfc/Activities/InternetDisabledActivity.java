package ie.dalrano.tnfc.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResources;

import java.util.Timer;
import java.util.TimerTask;

public class InternetDisabledActivity extends Activity 
{
	Timer connectionPollTimer;
	Timer uiResetTimer;
	
	
	public void checkConnection()
	{
		// getActiveNetworkInfo returns null when there is no default network, so null is treated
		// as offline.
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// If network is available
		if(connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected())
		{
			// Stop the connection poller
			connectionPollTimer.cancel();
			connectionPollTimer.purge();
			
			Intent nextIntent;
			// If the NFC is enabled, then start LEAP. Otherwise, start the NFC activity.
			if (isNfcEnabled()) 
			{
				nextIntent = new Intent(InternetDisabledActivity.this, LeapActivity.class);
				nextIntent.setAction(getResources().getString(StringResources.nfc_enabled));
			} 
			else 
			{
				nextIntent = new Intent(InternetDisabledActivity.this, NfcDisabledActivity.class);
				nextIntent.putExtra("INTERNET", true);
			}

			// Start activity
			startActivity(nextIntent);
				
			// Finish this activity
			finish();
		}
	}

	public boolean isNfcEnabled() 
	{
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		return nfcAdapter != null && nfcAdapter.isEnabled();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.activity_internet_disabled);
		
		// Set UI reset timer
		uiResetTimer = new Timer();

		// Reference internetProgress
		final ProgressBar progressBar = (ProgressBar)findViewById(IdResources.internetProgress);
		
		// Connect button
		final Button connectButton = (Button) findViewById(IdResources.action);
		connectButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Set the connect button invisible and the progress visible
				connectButton.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				
				// One immediate check. If it finds no network, the button stays hidden until the
				// reset task below restores it after 2000 ms.
				checkConnection();
				
				// After two seconds, reset the UI
				uiResetTimer.schedule(new TimerTask() 
				{	
					public void run() 
					{
						// TimerTask runs off the UI thread, so view changes are posted back with
						// runOnUiThread.
						runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								// Set connect button visible and progress invisible
								connectButton.setVisibility(View.VISIBLE);
								progressBar.setVisibility(View.INVISIBLE);		
							}
						});
					}	
				}, 2000);
			}	
		});
		
		// Title label
		TextView personalisedTitleslabel = (TextView) findViewById(IdResources.text_title);
		
		
		// If launched with the FROM_NFC extra, show the title for connecting after NFC
		Intent intent = getIntent();
		// A missing extra reads as false, which keeps the layout's default title.
		Boolean isFromNFC = intent.getBooleanExtra("FROM_NFC", false);
		if (isFromNFC)
		{
			personalisedTitleslabel.setText(getResources().getString(StringResources.title_connect_to_internet_after_nfc));
		}
		
		
		float screenDensity = this.getResources().getDisplayMetrics().density;
		
		// On very high density screens, let the image keep its natural height
		ImageView img = (ImageView)findViewById(IdResources.imageView1);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Above 3.0 the image keeps WRAP_CONTENT height. From 2.0 to 3.0 inclusive it is fixed at
		// 280 dp, and below 2.0 at 220 dp.
		if (screenDensity > 3.0f)
		{
			img.setLayoutParams(param);
		}
		else
		{
			int myHeight;
			if (screenDensity <= 3.0f && screenDensity >= 2.0f)
			{
				myHeight = 280;
			}
			else
			{
	
				myHeight = 220;
			}
			
			// Convert the height from dp to pixels
			myHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, myHeight, this.getResources().getDisplayMetrics());
			// Example: 280 dp at density 2.0 gives 560 px. The int cast drops any fraction.
			param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, myHeight);
			
			img.setLayoutParams(param);
		}
		
	}
	
	// Inflating default settings menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuResources.menu_nfc_disabled, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{	
		int id = item.getItemId();
		if (id == IdResources.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		// Polling runs only between onResume and onPause.
		super.onPause();
		
		// Clear network connection poller
		connectionPollTimer.cancel();
		connectionPollTimer.purge();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Recreate the UI reset timer
		uiResetTimer = new Timer();
		
		// Set network connection poller
		connectionPollTimer = new Timer();
		// Polls immediately and then every 500 ms on the timer's own background thread. A
		// cancelled Timer cannot schedule again, so a new one is created on each resume.
		connectionPollTimer.schedule(new TimerTask() 
		{	
			public void run() 
			{
				checkConnection();
			}	
		}, 0, 500);

	}
	
	@Override
	public void onStop() 
	{	
		super.onStop();
		
		// Reset the connect button and progress
		ProgressBar progressBar = (ProgressBar)findViewById(IdResources.internetProgress);
		Button connectButton = (Button) findViewById(IdResources.action);
		// Restores the button in case the activity stops before the two-second reset fires. The
		// cancelled reset timer is replaced in onResume.
		connectButton.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		
		// Stop the UI reset timer
		uiResetTimer.cancel();
		uiResetTimer.purge();
	}	

}
