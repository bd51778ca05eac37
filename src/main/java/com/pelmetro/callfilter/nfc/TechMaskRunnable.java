package com.pelmetro.callfilter.nfc;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.Map;

/**
 * Adds the tag technologies that exist from Android 4.2 (JELLY_BEAN_MR1) on to the tech-to-bit
 * map of the card list: NfcBarcode is bit 0x100, which the editor names as a barcode tag.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class TechMaskRunnable implements Runnable {
	private final Map<String, Integer> techmap;

	public TechMaskRunnable(NFCSettingsActivity activity, Map<String, Integer> techmap) {
		this.techmap = techmap;
	}

	@Override
	public void run() {
		// The canonical name "android.nfc.tech.NfcBarcode" matches a tag's tech list entries. This
		// must run only on API 17 and up, where the class exists.
		techmap.put(android.nfc.tech.NfcBarcode.class.getCanonicalName(), 0x100);
	}
}
