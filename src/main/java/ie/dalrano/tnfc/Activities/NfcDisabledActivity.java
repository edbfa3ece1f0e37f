/*
 * Shows a screen asking the user to turn on NFC and checks every 500 ms, while in the foreground,
 * until the adapter reports enabled. A Timer started in onResume calls checkNfcAndLaunch, which
 * stops the timer, opens LeapActivity when a network is active or InternetDisabledActivity
 * otherwise, and finishes. onPause cancels the timer, so checking runs only between onResume and
 * onPause.
 */
package ie.dalrano.tnfc.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.IdResources;
import app.resources.LayoutResources;
import app.resources.MenuResources;
import app.resources.StringResources;

import java.util.Timer;
import java.util.TimerTask;

public class NfcDisabledActivity extends Activity {
  /**
   * Created again in each onResume, because a cancelled Timer cannot take new tasks.
   */
  Timer timer;

  /**
   * Runs on the timer's thread; while NFC is missing or off it does nothing and the next tick
   * tries again.
   */
  public void checkNfcAndLaunch() {
    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    if (nfcAdapter != null && nfcAdapter.isEnabled()) {
      timer.cancel();
      timer.purge();

      Intent intent;

      if (hasInternetConnection()) {
        intent = new Intent(this, LeapActivity.class);
        intent.setAction(this.getResources().getString(StringResources.nfc_enabled));
      } else {
        intent = new Intent(this, InternetDisabledActivity.class);
        intent.putExtra("FROM_NFC", true);
      }

      startActivity(intent);
      finish();
    }
  }

  /**
   * Any active network counts; whether it actually reaches the internet is not checked.
   */
  public boolean hasInternetConnection() {
    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    return conMgr.getActiveNetworkInfo() != null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutResources.activity_nfc_disabled);

    // When neither NFC nor internet is reported as available, ask the user to enable both
    Boolean nfc = getIntent().getBooleanExtra("NFC", false);
    Boolean internet = getIntent().getBooleanExtra("INTERNET", false);

    // The text changes only when both extras are false, and a missing extra reads as false.
    if (!nfc && !internet) {
      TextView info = (TextView) findViewById(IdResources.text_info);
      CharSequence connect_to_both = getResources().getText(StringResources.info_connect_to_both);
      info.setText(connect_to_both);
    }

    Button button = (Button) findViewById(IdResources.action_button);
    button.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // The timer notices the change once the user returns from the NFC settings.
            Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
            startActivity(intent);
          }
        });

    // adjust height of the logo so that it doesn't appear too small or too large
    ImageView imageView = (ImageView) findViewById(IdResources.imageView1);

    float logical_density = getResources().getDisplayMetrics().density;
    // Above density 3 the logo keeps its natural height; otherwise it is 280 dp for densities 2 to
    // 3 and 220 dp below 2, converted to pixels. Example: density 2.0 gives 280 × 2 = 560 px, and
    // density 1.5 gives 220 × 1.5 = 330 px.
    if (logical_density > 3) {
      RelativeLayout.LayoutParams image_params =
          new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      imageView.setLayoutParams(image_params);
    } else {
      int height_dpi = 220;
      if ((logical_density >= 2) && (logical_density <= 3)) {
        height_dpi = 280;
      }
      int height_px =
          (int)
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  height_dpi,
                  getResources().getDisplayMetrics());
      RelativeLayout.LayoutParams image_params_px =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_px);
      imageView.setLayoutParams(image_params_px);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(MenuResources.menu_nfc_disabled, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // noinspection SimplifiableIfStatement
    if (id == IdResources.action_settings) {
      // The settings item is consumed without doing anything.
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    timer.cancel();
    timer.purge();
  }

  @Override
  public void onResume() {
    super.onResume();

    timer = new Timer();
    // The first check runs at once, then one every 500 ms.
    timer.schedule(
        new TimerTask() {
          @Override
          public void run() {
            checkNfcAndLaunch();
          }
        },
        0,
        500);
  }
}
