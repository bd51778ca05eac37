/*
 * Builds the dial pad: a key grid made from the keys array, where each button appends its
 * character to the number field, plus a delete key and a call key that act on that same field. The
 * field is prefilled from the arguments before any key exists. All listeners read the digits field
 * set in onCreateView, so they act on the most recently created view.
 */
package com.pelmetro.callfilter.dialer.dialpadview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.fragment.app.Fragment;

import com.pelmetro.callfilter.R;

import app.compat.AppUtils;

/**
 * The dial pad (screen type 22): twelve keys that type into the number field, a delete key and a
 * call key. A "tel:" URI passed as "extra_transfer_call" fills the field.
 */
public class DialpadFragment extends Fragment {
    /**
     * Buttons are added to the grid in this array order, so the grid fills in this order.
     */
    public static final String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};

    public EditText digits = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialpad, container, false);
        digits = (EditText) view.findViewById(R.id.digits);
        Bundle args = getArguments();
        // Missing arguments give null, which TextUtils.isEmpty treats like an empty string, so the
        // field stays blank.
        String transfer = args == null ? null : args.getString("extra_transfer_call");
        if (!TextUtils.isEmpty(transfer)) {
            // Only the part after the scheme is kept: "tel:5551234" puts "5551234" in the field.
            digits.setText(Uri.parse(transfer).getSchemeSpecificPart());
        }

        GridLayout keyGrid = (GridLayout) view.findViewById(R.id.dialpad_keys);
        for (final String key : keys) {
            Button button = new Button(inflater.getContext());
            button.setText(key);
            // Each lambda captures its own loop value of key, and append always adds at the end of
            // the text, wherever the cursor is.
            button.setOnClickListener(v -> digits.append(key));
            keyGrid.addView(button);
        }

        view.findViewById(R.id.delete_button).setOnClickListener(v -> {
            int length = digits.length();
            // The length check keeps an empty field untouched; otherwise the last character goes,
            // so "123" becomes "12".
            if (length > 0) {
                digits.getText().delete(length - 1, length);
            }
        });
        view.findViewById(R.id.call_button).setOnClickListener(v -> {
            String number = digits.getText().toString();
            // With an empty field the call key does nothing.
            if (!TextUtils.isEmpty(number)) {
                AppUtils.callIfPermitted(v.getContext(), number, false, -1);
            }
        });
        return view;
    }
}
