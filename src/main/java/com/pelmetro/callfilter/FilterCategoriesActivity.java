/*
 * Lists the rows of the table named by the "t" extra as checkable items. The checked set is one
 * int bitmask where bit n stands for the row with _id n. The mask is read from the int preference
 * named by the "p1" extra. finish() writes the mask back, and also writes a comma list of checked
 * ids to the preference named by "p2". The menu sets the mask to all or none.
 */
package com.pelmetro.callfilter;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

public class FilterCategoriesActivity extends ListActivity {
    /**
     * The adapter owns the checked mask. Each row shares one CheckItemClickListener that is given
     * this adapter.
     */
    final class CheckableCursorAdapter extends CursorAdapter {
        private LayoutInflater inflater = null;
        private OnClickListener itemClickListener = new CheckItemClickListener(
                this);
        /**
         * -1 has every bit set and means all categories are checked. 0 means none.
         */
        int checkedMask;

        public CheckableCursorAdapter(Context c, Cursor cursor, int checkedmask) {
            super(c, cursor);
            inflater = (LayoutInflater) c
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            checkedMask = checkedmask;
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            View newview = inflater
                    .inflate(android.R.layout.simple_list_item_checked, null);
            newview.setOnClickListener(itemClickListener);

            bindView(newview, context, cursor);
            return newview;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            CheckedTextView ctv = (CheckedTextView) view;
            ctv.setText(cursor.getString(1));
            // The row's _id becomes the view id, and the mask test shifts by it. Java masks int
            // shift counts to five bits, so ids must stay within 0..31. For example, id 3 with
            // mask 0b1010 tests bit 8, which is clear, so the row is unchecked.
            ctv.setId(cursor.getInt(0));

            ctv.setChecked((checkedMask & (1 << ctv.getId())) != 0);
        }

        @Override
        protected final void finalize() throws Throwable {
            // The cursor stays open for the adapter's whole life and is closed only here.
            getCursor().close();
            super.finalize();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CallFilterDatabase db = CallFilterDatabase.getInstance(this);
        if (db != null) {
            Intent intent = getIntent();
            // Only rows with _id above 0 are listed, in id order. The table name from the extra is
            // quoted by quoteIdentifier before it is concatenated.
            Cursor cursor = CallFilterDatabase.query("SELECT _id, name FROM "
                    + quoteIdentifier(intent.getStringExtra("t"))
                    + " WHERE _id>0 ORDER BY _id");

            SharedPreferences prefs = getSharedPreferences("SKCallFilter", 0);
            // With no stored mask the default -1 shows every row checked.
            setListAdapter(new CheckableCursorAdapter(this, cursor, prefs
                    .getInt(intent.getStringExtra("p1"), -1)));

            db.release();
            setTitle(intent.getIntExtra("n", 0));
        }
    }

    /**
     * Wraps the name in double quotes and doubles any inner quote, for example my"tab becomes
     * "my""tab". A null name becomes the text null.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    public void finish() {
        // serialize checked items
        CheckableCursorAdapter adapter = (CheckableCursorAdapter) getListAdapter();
        if (adapter != null) {
            SharedPreferences.Editor editor = getSharedPreferences(
                    "SKCallFilter", 0).edit();
            int checkedMask = adapter.checkedMask;

            Intent intent = getIntent();
            editor.putInt(intent.getStringExtra("p1"), adapter.checkedMask);

            // The all-checked mask is saved as an empty list.
            if (checkedMask == -1) // ALL
                editor.putString(intent.getStringExtra("p2"), "");
            else {
                String strList = "";
                // Scans positions 0..31. CursorAdapter.getItemId returns 0 for positions past the
                // last row, and the id-0 check skips them. For example, rows 1, 2 and 5 with bits
                // 1 and 5 set build ",1,5" and store "1,5".
                for (int i = 0; i < 32; i++) {
                    long id = adapter.getItemId(i);
                    if (id != 0 && ((1 << id) & checkedMask) != 0)
                        strList += "," + id;
                }
                // When nothing is checked the list is stored as "*".
                if (strList.length() == 0)
                    editor.putString(intent.getStringExtra("p2"), "*");
                else
                    editor.putString(intent.getStringExtra("p2"),
                            strList.substring(1));
            }

            editor.commit();
        }
        super.finish();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.sa_fc_selall);
        menu.add(0, 1, 0, R.string.sa_fc_selnone);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        CheckableCursorAdapter adapter = (CheckableCursorAdapter) getListAdapter();

        // Item 0 (select all) sets -1 and item 1 (select none) sets 0. invalidateViews rebinds the
        // visible rows to the new mask.
        adapter.checkedMask = item.getItemId() == 0 ? -1 : 0;

        getListView().invalidateViews();

        return true;
    }
}
