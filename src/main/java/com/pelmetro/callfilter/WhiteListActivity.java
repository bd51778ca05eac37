/*
 * Shows and edits one category of call-filter patterns, chosen by the intent's ccat extra, in a
 * full-screen ListView with a centered label for the empty state. onCreate builds the views and
 * selects the matching navigation entry. Rows come from loadList, either as tab-separated text in
 * shared preferences for ccat 1 or as rows of patternsV2 in the cl or main schema. A tapped row,
 * or a prefill extra at start, goes through editItem2, which builds an add, edit, delete or
 * read-only dialog from whatever adapter loadList last set on the list. insertPattern is the
 * static way to write a new row.
 */
package com.pelmetro.callfilter;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class WhiteListActivity extends androidx.appcompat.app.AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The only content list; editItem2 reads row data back from the adapter set on it.
     */
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();

        listView = new ListView(this);
        setContentView(listView);

        listView.setOnItemClickListener(this);

        // The order of this array fixes the navigation index, 0 to 4, that the ccat mapping below
        // selects.
        String[] modes = {getString(R.string.sa_bl),
                getString(R.string.sa_wl), getString(R.string.sa_wl2),
                getString(R.string.sa_wl3), getString(R.string.sa_tbl)};
        // Drop-down navigation between the pattern categories
        final ActionBar actionBar = n.b();
        actionBar.b(1);
        actionBar.a(true);
        actionBar.b(false);
        actionBar.a(
                new ArrayAdapter(this,
                        android.R.layout.simple_list_item_1, android.R.id.text1,
                        modes), new NavigationListener(this));

        // The ListView shows this label whenever its adapter is null or empty, which is what
        // loadList leaves for a query with no rows.
        TextView empty = new TextView(this);
        empty.setText(R.string.wla_empty);
        empty.setGravity(Gravity.CENTER);
        addContentView(empty,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setEmptyView(empty);
        this.setTitle(getIntent().getStringExtra("title"));
        // Maps ccat to a navigation index: -1 gives 0, -2 gives 1, -3 gives 2, 1 gives 3, and
        // anything else, such as 2, gives 4, the last entry of modes.
        int type = b.getInt("ccat");
        actionBar
                .a(type == -1 ? 0
                        : type == -2 ? 1 : type == -3 ? 2 : type == 1 ? 3 : 4);

        // A prefill extra opens the add dialog at once with id -2, so the phone and description
        // fields are filled from the prefill and prefill2 extras.
        if (getIntent().getStringExtra("prefill") != null) {
            editItem2(-2);
        }
    }

    private void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * A caller may pass an open database, which stays open; with null the instance is fetched here
     * and closed at the end.
     */
    final void loadList(CallFilterDatabase db) {
        int type = getIntent().getIntExtra("ccat", 0);

        if (type == 1) {
            SharedPreferences pref = getSharedPreferences("SKCallFilter", 0);
            String textwl = pref.getString("textwl", "");
            // The empty case needs this guard because splitting "" yields one empty string, which
            // would show as a single blank row.
            setListAdapter(new ArrayAdapter(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1,
                    textwl.length() == 0 ? (new String[0]) : textwl.split("\t")));
            return;
        } else if (type == 0) {
            // ccat 0 sets no adapter, so the list keeps whatever adapter it already had.
            return;
        }

        CallFilterDatabase openDb = db;
        if (openDb == null)
            openDb = CallFilterDatabase.getInstance(this);

        if (openDb != null) {
            Cursor rows;

            // ccat 2 always reads main-schema rows with _id 200000 and above plus the ud column,
            // whatever isClMode returns; other categories filter by ccat in the cl schema in cl
            // mode and in main otherwise. ccat is an int, so the concatenation only inserts
            // digits.
            if (type == 2)
                rows = CallFilterDatabase
                        .query("SELECT _id, pn, cn, ud FROM main.patternsV2 WHERE _id>=200000 ORDER BY _id");
            else if (CallFilterDatabase.isClMode())
                rows = CallFilterDatabase
                        .query("SELECT _id, pn, cn FROM cl.patternsV2 WHERE ccat="
                                + type);
            else
                rows = CallFilterDatabase
                        .query("SELECT _id, pn, cn FROM main.patternsV2 WHERE ccat="
                                + type);

            // An empty result sets a null adapter so the empty label shows, and its cursor is
            // closed here; a non-empty cursor is handed to PatternCursorAdapter.
            boolean fill = rows.moveToFirst();
            setListAdapter(fill ? new PatternCursorAdapter(this, this, rows) : null);
            if (!fill)
                rows.close();

            // Only close a database that was opened here
            if (db == null)
                openDb.close();
        }
    }

    /**
     * Does nothing when db is null; otherwise all work goes through static CallFilterDatabase
     * calls on the schema that isClMode selects.
     */
    public static void insertPattern(int ccat, String cn, String pn,
            CallFilterDatabase db) {
        if (db != null) {
            boolean cl = CallFilterDatabase.isClMode();
            Cursor c = CallFilterDatabase
                    .query("SELECT MIN(_id) FROM "
                            + (cl ? "cl" : "main")
                            + ".patternsV2");
            c.moveToFirst();
            // User entries take negative ids below the current minimum
            int id = c.getInt(0) - 1;
            // Example: a minimum of -3 gives id -4, while a minimum of 5 gives 4, which is forced
            // to -1, so new ids stay negative.
            if (id >= 0)
                id = -1;

            // Values in column order: id, pn, cn, then fixed 0, empty text and 0, and ccat last;
            // pn and cn go through escapeSql.
            CallFilterDatabase.execute("INSERT INTO " + (cl ? "cl" : "main")
                    + ".patternsV2 VALUES(" + id + ",'" + escapeSql(pn) + "','" + escapeSql(cn)
                    + "',0,'',0," + ccat + ")");
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * id selects the mode: -1 is a blank new entry, -2 the prefilled entry, and 0 or more a list
     * position; the OK listener receives both type and id.
     */
    final void editItem2(int id) {
        GcmRegistry.log("SKCF-WLA", "editItem(" + id + ")");
        final int type = getIntent().getIntExtra("ccat", 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wla_edit_title);
        final int i = id;
        builder.setPositiveButton(android.R.string.ok,
                new AddEntryClickListener(this, type, i));

        // ccat 2 gets neither a cancel button nor an input view; it only shows a message about the
        // tapped row.
        if (type != 2) {
            builder.setNeutralButton(android.R.string.cancel,
                    new CancelClickListener(this));
        }

        // Delete is offered only for existing positions.
        if (id != -1 && id != -2) {
            builder.setNegativeButton(R.string.wla_delete,
                    new DeleteClickListener(this, i));
        }

        if (type != 2) {
            LayoutInflater factory = getLayoutInflater();
            View view = factory.inflate(R.layout.adddialog, null);
            // ccat 1 entries are plain text, so the phone title and field are hidden and the
            // description label changes; other categories hide the text-whitelist title instead.
            if (type == 1) {
                view.findViewById(R.id.AddPhoneTitle).setVisibility(View.GONE);
                view.findViewById(R.id.AddPhoneContent).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.AddPhoneDescTitle))
                        .setText(R.string.ad_desc_textwl);
            } else
                view.findViewById(R.id.AddTextWLTitle)
                        .setVisibility(View.GONE);
            builder.setView(view);
            // Fields are then looked up on the shown dialog, not on the builder.
            final AlertDialog dialog = builder.show();

            dialog.findViewById(R.id.AddPhonePickButton).setOnClickListener(
                    new PickContactClickListener(this, dialog));

            if (id == -2) {
                ((EditText) dialog.findViewById(R.id.AddPhoneEditText))
                        .setText(getIntent().getStringExtra("prefill"));
                ((EditText) dialog.findViewById(R.id.AddDescEditText))
                        .setText(getIntent().getStringExtra("prefill2"));
            } else if (id != -1) {
                // A cursor adapter supplies columns 1 and 2, pn and cn, to the phone and
                // description fields; the ArrayAdapter used for ccat 1 holds only text, which goes
                // into the description field.
                if (listView.getAdapter() instanceof CursorAdapter) {
                    Cursor c = ((CursorAdapter) listView.getAdapter())
                            .getCursor();
                    c.moveToPosition(id);
                    ((EditText) dialog.findViewById(R.id.AddPhoneEditText))
                            .setText(c.getString(1));
                    ((EditText) dialog.findViewById(R.id.AddDescEditText))
                            .setText(c.getString(2));
                } else {
                    ((EditText) dialog.findViewById(R.id.AddDescEditText))
                            .setText((CharSequence) ((ArrayAdapter) listView
                                    .getAdapter()).getItem(id));
                }
            }
        } else if (listView.getAdapter() != null
                && ((CursorAdapter) listView.getAdapter()).getCursor() != null) {
            // Read-only path for ccat 2: columns 1 to 3, pn, cn and ud, fill the wla_tempbl
            // string. With no adapter or cursor, nothing is shown.
            Cursor c = ((CursorAdapter) listView.getAdapter()).getCursor();
            c.moveToPosition(id);
            builder.setMessage(getString(R.string.wla_tempbl, c.getString(1),
                    c.getString(2), c.getString(3)));
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Three items, add, export and import, each handled by its own listener that is given this
        // activity.
        menu.add(R.string.wla_add).setIcon(android.R.drawable.ic_input_add)
                .setOnMenuItemClickListener(new AddMenuItemListener(this));
        menu.add(R.string.sa_export).setOnMenuItemClickListener(
                new ExportMenuItemListener(this));
        menu.add(R.string.sa_import).setOnMenuItemClickListener(
                new ImportMenuItemListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the clicked position, which editItem2 uses as the cursor or array index.
        editItem2(arg2);
    }

    /**
     * Finishes the activity and returns true to report the event as handled.
     */
    public final boolean c() {
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with untrack in onStop, so the activity is registered with ActivityTracker only
        // between onStart and onStop.
        ActivityTracker.track(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.untrack(this);
    }
}
