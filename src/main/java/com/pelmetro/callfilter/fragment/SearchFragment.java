/*
 * Shows a search screen for stored spam numbers: a SearchWidget runs Realm queries as the user
 * types or submits, and its SearchListener callbacks pass the RealmResults to ResultAdapter, which
 * backs a ListView with one header row. On start, and again whenever the query is cleared, the
 * list shows the recent-number history instead. That history is a five-entry HistoryList, read
 * from AppSettings as comma-separated text in onCreateView and written back in onStop. Tapping a
 * row adds its number to the history and opens an InfoDialog filled from further Realm lookups.
 * Between onStart and onStop a local broadcast receiver tracks database updates and shows or
 * dismisses a progress dialog.
 */
package com.pelmetro.callfilter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import app.data.CompanyCategory;
import app.data.MainCategory;
import app.data.RealmHelper;
import app.data.SpamNumber;
import com.pelmetro.callfilter.dialog.WarningDialog;
import com.pelmetro.callfilter.dialog.common.InfoDialog;
import com.pelmetro.callfilter.service.UpdateService;
import com.pelmetro.callfilter.util.ActivityUtils;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.util.NetworkUtil;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.widget.AppSettings;
import com.pelmetro.callfilter.widget.SearchWidget;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.LinkedList;

public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Column names handed unchanged to SearchWidget, which runs the actual queries.
     */
    private static final String[] PROJECTION = {"_id", "pn", "cn", "ccat_name", "cat_name", "lvl"};

    private static final String TAG = SearchFragment.class.getSimpleName();

    private View backArrow = null;
    private SearchWidget searchWidget = null;
    private ListView listView = null;
    private ListItemLayout headerLayout = null;
    private TextView headerText = null;
    private ResultAdapter adapter = null;
    /**
     * Recent numbers, newest first, capped at five; loaded in onCreateView and saved in onStop.
     */
    private HistoryList<String> searchHistory = null;
    private InfoDialog infoDialog = null;
    private Realm realm = null;
    /**
     * Async query result for the history list; its change listener removes itself after the first
     * delivery.
     */
    private RealmResults<SpamNumber> historyResults = null;
    private Dialog updateDialog = null;

    /**
     * Built once and reused; registered in onStart and unregistered in onStop so it only runs
     * while the fragment is started.
     */
    private BroadcastReceiver updateReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must implement RealmHelper.RealmProvider, otherwise this cast
        // throws ClassCastException; the Realm instance is shared with the activity.
        realm = ((RealmHelper.RealmProvider) getActivity()).getRealm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_search_layout, container, false);
        adapter = new ResultAdapter(getActivity());

        listView = (ListView) root.findViewById(R.id.listview);
        // The header is inflated against the ListView for layout params but wrapped in a
        // LinearLayout, so visibility can be toggled on headerLayout while the header slot itself
        // stays in the list.
        headerLayout = (ListItemLayout) inflater.inflate(R.layout.listitem_title, listView, false);
        headerLayout.setDividerEnalbe(false);

        LinearLayout headerContainer = new LinearLayout(getActivity());
        headerContainer.addView(headerLayout);

        // The header occupies list position 0, so onItemClick positions are shifted by one;
        // onItemClick reads the tapped row's ResultHolder tag instead of using the index.
        listView.addHeaderView(headerContainer);

        headerText = (TextView) headerLayout.findViewById(R.id.left_text);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        String history = AppSettings.SettingsStore.getInstance().getString("searchHistoryNumber");
        // An empty or missing setting gives an empty history; otherwise each comma-separated piece
        // becomes one entry, and HistoryList keeps only the first five.
        if (TextUtils.isEmpty(history)) {
            searchHistory = new HistoryList<>(5, null);
        } else {
            searchHistory = new HistoryList<>(5, history.split(","));
        }

        initSearchWidget(inflater, root, realm);
        initBackArrow(root);
        return root;
    }

    private void initSearchWidget(LayoutInflater inflater, View root, Realm realm) {
        EditText searchQueryText = (EditText) root.findViewById(R.id.search_field);
        ImageView searchBtn = (ImageView) root.findViewById(R.id.actionbar_right_action);
        // The widget calls back into searchListener, which fills the adapter and header.
        searchWidget = new SearchWidget(getActivity(), realm, searchQueryText, searchBtn, this.searchListener, PROJECTION);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (searchWidget != null) {
            // Runs before refreshHistory so the widget is live while the history query is pending.
            searchWidget.setActive(true);
        }

        refreshHistory();

        // Syncs the dialog with an update that may have started or finished while the fragment was
        // stopped, since the receiver misses broadcasts in that interval.
        switch (UpdateService.getState()) {
            case NOT_START:
            case COMPLETE:
                if (updateDialog != null) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }
                break;
            case CHECKING:
            case UPDATING:
                showUpdateDialog();
                break;
            default:
                break;
        }

        registerUpdateReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (searchWidget != null) {
            searchWidget.setActive(false);
        }

        // History is saved on every stop, not only on destroy, so numbers tapped in this session
        // survive the process being killed in the background.
        saveSearchHistory();
        unregisterUpdateReceiver();
    }

    private void showUpdateDialog() {
        if (getContext() == null) {
            return;
        }

        // Any existing dialog is dismissed first so that repeated started broadcasts never stack
        // several progress dialogs.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        updateDialog = ActivityUtils.createProgressDialog(getContext(), true, false, R.string.updateing_db);
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling while an update is still CHECKING or UPDATING closes the whole
                // activity rather than leaving the search usable on a database being rewritten.
                if (UpdateService.getState() == UpdateService.State.UPDATING
                        || UpdateService.getState() == UpdateService.State.CHECKING) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        updateDialog.show();
    }

    private void registerUpdateReceiver() {
        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A finished broadcast only dismisses the dialog and keeps the field set;
                    // onStart or the next showUpdateDialog clears it.
                    if ("callfilter.action.update_database_finished".equals(intent.getAction())) {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                        }
                    } else if ("callfilter.action.update_database_started".equals(intent.getAction())) {
                        showUpdateDialog();
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("callfilter.action.update_database_finished");
        filter.addAction("callfilter.action.update_database_started");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
    }

    private void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    private void saveSearchHistory() {
        StringBuilder storeValue = new StringBuilder();
        // Joins the non-empty entries with commas; the extra i < 5 bound matches the capacity used
        // in onCreateView.
        for (int i = 0; i < searchHistory.size() && i < 5; ++i) {
            final String value = searchHistory.get(i);
            if (!TextUtils.isEmpty(value)) {
                storeValue.append(value).append(",");
            }
        }
        final int length = storeValue.length();
        // Drops the trailing comma: entries "123" and "456" build "123,456," and are stored as
        // "123,456"; an empty history stores an empty string.
        if (length > 0) {
            storeValue.deleteCharAt(length - 1);
        }
        AppSettings.SettingsStore.getInstance().putString("searchHistoryNumber", storeValue.toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // Passing null detaches the adapter's change listener from its current results.
            adapter.setResults(null);
        }

        if (searchWidget != null) {
            searchWidget.release();
        }

        if (realm != null) {
            // Only this fragment's reference is cleared; the instance came from the hosting
            // activity in onCreate, and onItemClick and refreshHistory both stop when it is null.
            realm = null;
        }

        updateReceiver = null;
    }

    private void initBackArrow(View root) {
        backArrow = root.findViewById(R.id.actionbar_back_arrow);
        if (backArrow != null) {
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

        // Rows built by ResultAdapter carry a ResultHolder tag; the header container is given none
        // here, so taps on it end at this check.
        if (!(view.getTag() instanceof ResultHolder) || realm == null) {
            return;
        }

        final Context ctx = getActivity();
        if (ctx == null) {
            return;
        }

        ResultHolder holder = (ResultHolder) view.getTag();
        final String number = holder.number;
        // Only numbers the user actually opens enter the history; a number already in it is
        // neither re-added nor moved to the front.
        if (!TextUtils.isEmpty(holder.number)) {
            searchHistory.add(holder.number);
        }

        final InfoDialog dialog = new InfoDialog(ctx);
        final View dialogView = dialog.setContentLayout(R.layout.dialog_search_item_info_layout);

        TextView tv = (TextView) dialogView.findViewById(R.id.title);
        tv.setText(number);

        tv = (TextView) dialogView.findViewById(R.id.line1);
        if (!TextUtils.isEmpty(holder.name)) {
            tv.setText(ctx.getString(R.string.search_detail_name) + holder.name);
        } else {
            tv.setText(ctx.getString(R.string.search_detail_name) + getString(R.string.search_detail_default_name));
        }

        tv = (TextView) dialogView.findViewById(R.id.line2);
        // The holder keeps only category ids; the name is looked up here, and a default id of -1
        // or a missing row hides the line.
        CompanyCategory cat = realm.where(CompanyCategory.class).equalTo("id", holder.companyCategoryId).findFirst();
        if (cat != null && !TextUtils.isEmpty(cat.realmGet$name())) {
            tv.setText(ctx.getString(R.string.search_detail_cat) + cat.realmGet$name());
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        tv = (TextView) dialogView.findViewById(R.id.line3);
        MainCategory type = realm.where(MainCategory.class).equalTo("id", holder.mainCategoryId).findFirst();
        if (type != null && !TextUtils.isEmpty(type.realmGet$name())) {
            tv.setText(ctx.getString(R.string.search_detail_type) + type.realmGet$name());
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }

        tv = (TextView) dialogView.findViewById(R.id.line4);
        // levelText is the low, mid or high label bindView chose for this row.
        tv.setText(ctx.getString(R.string.search_detail_level) + holder.levelText);

        if (DeviceUtils.isWebInfoEnabled()) {
            View btn = dialogView.findViewById(R.id.go_web_info);
            // The holder is attached to the button so webInfoClickListener can read the number
            // after the dialog is gone.
            btn.setTag(holder);
            btn.setOnClickListener(this.webInfoClickListener);
        } else {
            View webInfoContainter = dialogView.findViewById(R.id.web_info_containter);
            if (webInfoContainter != null) {
                webInfoContainter.setVisibility(View.GONE);
            }
        }

        // Keeps a single info dialog open; the new one replaces any earlier dialog.
        if (this.infoDialog != null) {
            this.infoDialog.dismiss();
        }
        this.infoDialog = dialog;
        this.infoDialog.showDialog();
    }

    /**
     * onSearchResult handles an explicit search and onQueryChanged handles edits to the query
     * text; they differ only when nothing matches.
     */
    private SearchWidget.SearchListener searchListener = new SearchWidget.SearchListener() {

        @Override
        public void onSearchResult(RealmResults<SpamNumber> results, String query) {
            if (SearchFragment.this.adapter == null) {
                return;
            }

            if (results != null && results.size() > 0) {
                SearchFragment.this.headerText.setText(R.string.search_result);
                SearchFragment.this.headerLayout.setVisibility(View.VISIBLE);
                SearchFragment.this.headerLayout.setDividerEnalbe(false);
                SearchFragment.this.adapter.setQuery(query);
                SearchFragment.this.adapter.setResults(results);
            } else {
                final FragmentActivity ctx = SearchFragment.this.getActivity();
                if (ctx != null) {
                    final WarningDialog d = new WarningDialog(ctx);
                    d.setMessage(R.string.search_no_result_message);
                    d.showDialog();
                }
            }
        }

        @Override
        public void onQueryChanged(RealmResults<SpamNumber> results, String query) {
            if (SearchFragment.this.adapter == null) {
                return;
            }

            if (results != null && results.size() > 0) {
                SearchFragment.this.headerText.setText(R.string.search_result);
                SearchFragment.this.headerLayout.setVisibility(View.VISIBLE);
                SearchFragment.this.headerLayout.setDividerEnalbe(false);
                SearchFragment.this.adapter.setQuery(query);
                SearchFragment.this.adapter.setResults(results);
            } else {
                // While typing, an empty match hides the header and empties the list without any
                // dialog.
                SearchFragment.this.headerLayout.setVisibility(View.GONE);
                SearchFragment.this.adapter.setResults(results);
            }
        }

        @Override
        public void onQueryCleared() {
            // Clearing the query removes highlighting before the history rows are rebound.
            SearchFragment.this.adapter.setQuery((String) null);
            refreshHistory();
        }
    };

    private void refreshHistory() {
        if (realm == null) {
            return;
        }

        // With no history there is nothing to query, so the list and header are cleared right
        // away.
        if (searchHistory == null || searchHistory.size() <= 0) {
            adapter.setResults(null);
            headerLayout.setVisibility(View.GONE);
            return;
        }

        final int size = searchHistory.size();
        RealmQuery<SpamNumber> query = realm.where(SpamNumber.class);
        // Builds one OR chain of equality tests: for history a, b, c the query is number == a OR
        // number == b OR number == c. The query has no sort applied.
        for (int i = 0; i < size; ++i) {
            query.equalTo("number", searchHistory.get(i));
            if (i != size - 1) {
                query.or();
            }
        }

        historyResults = query.findAllAsync();
        historyResults.addChangeListener(new RealmChangeListener() {
            @Override
            public void onChange(Object object) {
                handleResults((RealmResults<SpamNumber>) object);
            }

            public void handleResults(RealmResults<SpamNumber> results) {

                // Removing the listener here makes each refresh deliver its result once; later
                // live updates reach the list only through the adapter's own listener.
                results.removeChangeListener(this);

                if (results.size() <= 0) {
                    adapter.setResults(null);
                    headerLayout.setVisibility(View.GONE);
                } else {
                    headerText.setText(R.string.search_history);
                    headerLayout.setVisibility(View.VISIBLE);
                    adapter.setResults(results);
                }
            }
        });
    }

    /**
     * Filled per row by bindView and read by the click handlers, so it always describes the item
     * last bound to that recycled view.
     */
    private static final class ResultHolder {
        TextView firstLine = null;
        TextView secondLine = null;
        String number = "";
        String name = "";
        int mainCategoryId = -1;
        String levelText = "";
        int companyCategoryId = -1;
    }

    private static final class ResultAdapter extends BaseAdapter implements RealmChangeListener {

        private String query = null;
        private Context context = null;
        private RealmResults<SpamNumber> results = null;

        @Override
        public void onChange(Object element) {
            onResultsChanged((RealmResults<SpamNumber>) element);
        }

        public ResultAdapter(Context context) {
            this.context = context;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public void onResultsChanged(RealmResults<SpamNumber> newResults) {
            notifyDataSetChanged();
        }

        /**
         * Moves the adapter's change listener from the old results to the new ones, so only the
         * displayed set triggers notifyDataSetChanged; null empties the list.
         */
        public void setResults(RealmResults<SpamNumber> results) {

            if (this.results != null) {
                this.results.removeChangeListener(this);
            }
            this.results = results;

            if (this.results != null) {
                this.results.addChangeListener(this);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.results == null ? 0 : this.results.size();
        }

        @Override
        public Object getItem(int index) {
            if (index < 0 || index >= getCount()) {
                return null;
            }
            return this.results.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Uses the position as id because rows come straight from the live RealmResults.
            return index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {

            // Views are recycled: a new view and holder are made only when none is passed in, and
            // bindView then overwrites every holder field.
            if (view == null) {
                view = createView(this.context, parent);
            }

            SpamNumber item = (SpamNumber) getItem(index);
            if (item != null) {
                bindView(view, this.context, item);
            }
            return view;
        }

        public View createView(Context context, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.listitem_twolinetext_for_search, viewGroup, false);
            ResultHolder holder = new ResultHolder();
            holder.firstLine = (TextView) view.findViewById(R.id.firstline_text);
            holder.secondLine = (TextView) view.findViewById(R.id.secondline_text);
            view.setTag(holder);
            return view;
        }

        public void bindView(View view, Context context, SpamNumber number) {

            ResultHolder holder = (ResultHolder) view.getTag();

            holder.number = number.realmGet$number();
            holder.name = number.realmGet$name();
            holder.companyCategoryId = number.realmGet$companyCategory();
            holder.mainCategoryId = number.realmGet$mainCategory();

            final int level = number.realmGet$level();

            // Level 1 or lower maps to low, 2 and 3 to mid, 4 and above to high; for example level
            // 3 gets the mid label.
            if (level <= 1) {
                holder.levelText = context.getString(R.string.bl_settings_spam_filter_value_low);
            } else if (level <= 3) {
                holder.levelText = context.getString(R.string.bl_settings_spam_filter_value_mid);
            } else {
                holder.levelText = context.getString(R.string.bl_settings_spam_filter_value_high);
            }

            if (!TextUtils.isEmpty(holder.name)) {
                holder.firstLine.setText(highlightMatch(holder.name, this.query));
            } else {
                // Rows without a name show the default name label, which is highlighted against
                // the query like any name.
                holder.firstLine.setText(highlightMatch(this.context.getString(R.string.search_detail_default_name), this.query));
            }
            holder.secondLine.setText(highlightMatch(holder.number, this.query));
        }

        // Highlights every case-insensitive occurrence of token in src.
        private CharSequence highlightMatch(String src, String token) {
            if (TextUtils.isEmpty(src) || TextUtils.isEmpty(token)) {
                return src;
            }

            final String lowerSrc = src.toLowerCase();
            final String lowerTk = token.toLowerCase();
            final int srcLength = src.length();
            final int tkLength = token.length();

            SpannableString ss = null;
            int offset = 0;
            int start = 0;
            int end = 0;

            // Each pass searches from the end of the previous match, so matches never overlap. For
            // src "Acme ACME" and token "acme" it finds 0 to 4, then 5 to 9, then indexOf from 9
            // returns -1 and the loop stops.
            while (start < srcLength && offset <= srcLength) {

                start = lowerSrc.indexOf(lowerTk, offset);
                end = start + tkLength;
                offset = end;

                // Matching on lowercased copies assumes lowercasing keeps the length, since the
                // spans are set on the original text by the same offsets.
                if (start < 0 || end > src.length()) {
                    break;
                }

                // The SpannableString is made only on the first match; with no match the plain src
                // is returned.
                if (ss == null) {
                    ss = new SpannableString(src);
                }

                ss.setSpan(new TextAppearanceSpan(this.context, R.style.search_text_highlight_style), start, end,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return ss != null ? ss : src;
        }
    }

    // Most-recent-first list with a fixed capacity; duplicates are ignored.
    private static final class HistoryList<E> {

        private LinkedList<E> items = null;
        private int maxSize = 0;
        private int count = 0;

        public HistoryList(int maxSize, E[] items) {
            this.maxSize = maxSize;
            // A non-positive capacity falls back to five.
            if (this.maxSize <= 0) {
                this.maxSize = 5;
            }

            this.items = new LinkedList<>();
            if (items != null) {
                // Loads at most maxSize entries in array order, without the duplicate check that
                // add applies.
                for (int i = 0; i < items.length && i < this.maxSize; ++i) {
                    this.items.add(items[i]);
                    ++this.count;
                }
            }
        }

        public void add(E e) {
            if (this.items.contains(e)) {
                return;
            }

            // When full, the oldest entry at the tail is dropped: [a,b,c,d,e] plus f gives
            // [f,a,b,c,d].
            if (this.count >= this.maxSize) {
                this.items.removeLast();
                --this.count;
            }

            this.items.addFirst(e);
            ++this.count;
        }

        public E get(int index) {
            // Indexes at or past the count return null instead of throwing.
            return index < this.count ? this.items.get(index) : null;
        }

        public int size() {
            return this.count;
        }
    }

    View.OnClickListener webInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof ResultHolder)) {
                return;
            }

            FragmentActivity ctx = SearchFragment.this.getActivity();
            if (ctx == null) {
                return;
            }

            // The info dialog is closed before the network check, so it is gone even when no page
            // is opened.
            if (SearchFragment.this.infoDialog != null) {
                SearchFragment.this.infoDialog.dismiss();
                SearchFragment.this.infoDialog = null;
            }

            if (!NetworkUtil.isNetworkAvailable(ctx, false, true)) {
                return;
            }

            String number = ((ResultHolder) v.getTag()).number;
            // Opens a web page whose address ends with the tapped number.
            ActivityUtils.openUrl(SearchFragment.this.getActivity(), "https://callinfo.example/?ft=" + number, true, true, false);
        }
    };
}
