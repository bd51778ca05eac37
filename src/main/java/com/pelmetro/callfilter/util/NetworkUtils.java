/*
 * Checks connectivity, optionally requiring Wi-Fi, and can show a dialog saying why the network
 * cannot be used. isNetworkAvailable works out a NetworkState and passes any state other than
 * AVAILABLE to showNetworkError.
 */
package com.pelmetro.callfilter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pelmetro.callfilter.R;

import app.dialog.TitleMessageDialog;

public class NetworkUtils {
	public enum NetworkState {
		NOT_AVAILABEL, AVAILABLE, INVALID_BY_WIFIONLY
	}

	public static boolean isNetworkAvailable(final Context context,
			final boolean waifiOnly, final boolean showOnMessage) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		/* check network status */
		NetworkInfo currentNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// AVAILABLE is set only for a connected active network. With waifiOnly, a connected mobile
		// network becomes INVALID_BY_WIFIONLY, which still returns false but picks the no-Wi-Fi
		// message.
		NetworkState state = NetworkState.NOT_AVAILABEL;

		if (currentNetworkInfo != null) {
			if (currentNetworkInfo.isConnected()) {
				state = NetworkState.AVAILABLE;
				if (waifiOnly) {
					if (currentNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
						state = NetworkState.INVALID_BY_WIFIONLY;
					}
				}
			}
		}

		if (state != NetworkState.AVAILABLE) {
			if (showOnMessage) {
				showNetworkError(context, state);
			}

			return false;
		}

		return true;
	}

	public static boolean isRoaming(final Context context) {
		final TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.isNetworkRoaming();
	}

	public static void showNetworkError(final Context context,
			final NetworkState state) {
		int messageId = 0;
		switch (state) {
		case NOT_AVAILABEL:
			messageId = R.string.dialog_network_error_message;
			break;
		case INVALID_BY_WIFIONLY:
			messageId = R.string.dialog_no_wifi_connection_message;
			break;
		default:
			break;
		}

		// AVAILABLE leaves messageId at 0, so calling with it shows no dialog.
		if (messageId > 0) {
			final TitleMessageDialog dialog = new TitleMessageDialog(context);
			dialog.setTitle(R.string.alert);
			dialog.setMessage(messageId);
			dialog.setButtonAction(R.string.ok, null);
			dialog.show();
		}
	}
}
