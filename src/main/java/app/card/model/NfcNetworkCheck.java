/*
 * Checks that the device has an active network and then an enabled NFC adapter, showing a dialog
 * for the first problem found and returning true only when both pass. In each dialog the positive
 * button opens the matching system settings screen; the negative button's listener is empty, so it
 * only closes the dialog.
 */
package app.card.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import app.resources.StringResources;

public abstract class NfcNetworkCheck {
	public static boolean checkNetworkAndNfc(final Context context) {

		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no active network; this is tested before NFC, so a device lacking
		// both sees only the network dialog.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info == null) {

			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle(context.getString(StringResources.network_error_title));
			dialog.setMessage(context.getString(StringResources.no_internet_connection_message));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringResources.turn_on_wifi_button2), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = (new Intent(Settings.ACTION_SETTINGS));
					context.startActivity(intent);
					dialog.dismiss();

				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(StringResources.turn_on_wifi_button1), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();

			return false;

		} else if (!isNfcEnabled(nfcAdapter)) {

			AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle(context.getString(StringResources.nfc_error_title));
			dialog.setMessage(context.getString(StringResources.nfc_error_message));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringResources.turn_on_wifi_button2), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Unlike the network dialog, which opens the general settings screen, this
					// opens the NFC settings screen directly.
					Intent intent = (new Intent(Settings.ACTION_NFC_SETTINGS));
					context.startActivity(intent);
					dialog.dismiss();

				}
			});
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(StringResources.turn_on_wifi_button1), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();

			return false;
		}

		return true;
	}

	/**
	 * A null adapter, as returned on devices without NFC hardware, counts as disabled.
	 */
	private static boolean isNfcEnabled(NfcAdapter nfcAdapter){
		if (nfcAdapter == null){
			return false;
		}
		return nfcAdapter.isEnabled();
	}
}
