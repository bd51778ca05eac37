package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase-state store: the purchases that billing verified and saved, and the network state.
 * Unpaid unless a purchase was saved. "fullversion" is the one-time (legacy) purchase; every other
 * sku is a pro subscription.
 */
public class ConnectivityUtils {
	public static final String LEGACY_SKU = "fullversion";

	/**
	 * A verified purchase: its item type ("inapp" or "subs"), sku and purchase time.
	 */
	public static class PurchaseRecord {
		public final String itemType;
		public final String sku;
		public final long purchaseTime;

		public PurchaseRecord(String itemType, String sku, long purchaseTime) {
			this.itemType = itemType;
			this.sku = sku;
			this.purchaseTime = purchaseTime;
		}
	}

	private static SharedPreferences getPrefs(Context context) {
		// One key per sku, each holding its item type and purchase time as JSON.
		return context.getSharedPreferences("purchase_store", Context.MODE_PRIVATE);
	}

	public static void savePurchase(Context context, PurchaseRecord record) {
		JSONObject json = new JSONObject();
		try {
			json.put("itemType", record.itemType);
			json.put("purchaseTime", record.purchaseTime);
		} catch (JSONException e) {
			// On a JSON error nothing is saved, so the purchase stays unrecorded.
			return;
		}
		// Saving the same sku again overwrites its record; apply writes in the background.
		getPrefs(context).edit().putString(record.sku, json.toString()).apply();
	}

	public static void clearPurchase(Context context, String sku) {
		getPrefs(context).edit().remove(sku).apply();
	}

	private static PurchaseRecord loadPurchase(Context context, String sku) {
		String saved = getPrefs(context).getString(sku, null);
		if (saved == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(saved);
			// A malformed record reads as no purchase rather than throwing.
			return new PurchaseRecord(json.getString("itemType"), sku, json.getLong("purchaseTime"));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The subscription if one was saved, else the legacy purchase, else null.
	 */
	public static PurchaseRecord getPurchaseRecord(Context context) {
		// getAll has no set order, so with several subscriptions saved any one of them may be
		// returned.
		for (String sku : getPrefs(context).getAll().keySet()) {
			// Legacy is skipped in this loop so that a subscription always wins over it.
			if (!LEGACY_SKU.equals(sku)) {
				PurchaseRecord record = loadPurchase(context, sku);
				if (record != null) {
					return record;
				}
			}
		}
		return loadPurchase(context, LEGACY_SKU);
	}

	/**
	 * True when a pro subscription was saved.
	 */
	public static boolean isActive(Context context) {
		PurchaseRecord record = getPurchaseRecord(context);
		// The legacy purchase alone is not a subscription.
		return record != null && !LEGACY_SKU.equals(record.sku);
	}

	public static boolean isProSubscriber(Context context) {
		return isActive(context);
	}

	public static boolean hasLegacyPurchase(Context context) {
		return loadPurchase(context, LEGACY_SKU) != null;
	}

	/**
	 * The legacy one-time purchase keeps the paid-version extras that do not need a subscription.
	 */
	public static boolean isFallbackActive(Context context) {
		return hasLegacyPurchase(context);
	}

	public static boolean hasValidPurchase(Context context) {
		// Either a subscription or the legacy purchase counts.
		return getPurchaseRecord(context) != null;
	}

	public static boolean isAdFree(Context context) {
		// Any saved purchase, legacy included, removes ads.
		return hasValidPurchase(context);
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only a connected wifi network counts; other types, such as ethernet, are neither wifi
		// nor mobile.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
