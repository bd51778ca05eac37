package com.pelmetro.callfilter.nfc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the card list from "id\tlabel\tactionLabel" strings: the label (or the ID when it has
 * none) on the first line, the action and the ID on the second.
 */
public class EntryAdapter extends ArrayAdapter<String> {
	private final NFCSettingsActivity activity;

	public EntryAdapter(Context context, NFCSettingsActivity activity, List<String> rows) {
		// android.R.id.text1 is the text view the base adapter fills; getView below sets both
		// lines itself.
		super(context, android.R.layout.simple_list_item_2, android.R.id.text1, rows);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A reused row is kept; only a new row is inflated.
			view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// The -1 limit keeps trailing empty fields: "04A1\t\tCall" gives ["04A1", "", "Call"].
		String[] parts = getItem(position).split("\t", -1);
		String hexId = parts[0];
		// Missing fields become empty strings, so a bare ID row still shows, with the ID as its
		// title.
		String label = parts.length > 1 ? parts[1] : "";
		String action = parts.length > 2 ? parts[2] : "";

		((TextView) view.findViewById(android.R.id.text1)).setText(label.length() > 0 ? label : hexId);
		((TextView) view.findViewById(android.R.id.text2)).setText(action + " (" + hexId + ")");
		return view;
	}
}
