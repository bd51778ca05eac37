/*
 * Builds a newest-first list of stored history records from Realm on RealmHelper's executor. It
 * turns each record's numeric type into a readable label and its timestamp into text, then hands
 * the list to a RecyclerView on the main thread. onStart opens a Realm that is held while the
 * fragment is started and begins the load, and onStop closes it. The background load opens and
 * closes its own Realm instance. The adapter is installed only if recyclerView is non-null when
 * the result arrives.
 */
package com.pelmetro.callfilter.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.compat.CrashlyticsLog;
import com.pelmetro.callfilter.R;
import app.data.MiscHistory;
import app.data.RealmHelper;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * "소식" 프레그먼트
 */
public class NewsCenterFragment extends Fragment implements SingleFragmentActivity.TitledFragmentHost {

    /**
     * Formats epoch milliseconds as year/month/day and 24-hour time with seconds, in the device's
     * default time zone and locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private RecyclerView recyclerView = null;
    /**
     * Opened in onStart and closed in onStop; the background load does not use it.
     */
    private Realm realmObj = null;

    /**
     * Display-ready row data: time is already formatted, so binding only copies strings into
     * views.
     */
    private static final class NewsItem {
        String title;
        String detail;
        String time;
    }

    private static final class NewsViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView detailView;
        final TextView timeView;

        /**
         * Inflates the three-line row without attaching it, since RecyclerView attaches holder
         * views itself.
         */
        public static NewsViewHolder create(Context context, ViewGroup parent) {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.rv_item_general_threeline_text, parent, false);
            return new NewsViewHolder(view);
        }
        public NewsViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_first_line);
            this.detailView = (TextView) itemView.findViewById(R.id.tv_second_line);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_third_line);
        }
    }

    private static final class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<NewsItem> items = null;
        public NewsAdapter(ArrayList<NewsItem> items) {
            this.items = items;
        }
        /**
         * Returns null for any position outside 0 to getItemCount() - 1, which covers every
         * position when items is null.
         */
        private NewsItem getItemAt(int position) {
            if (position >= 0 && position < getItemCount()) {
                return items.get(position);
            }
            return null;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return NewsViewHolder.create(parent.getContext(), parent);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NewsViewHolder) {
                final NewsViewHolder vh = (NewsViewHolder) holder;
                final NewsItem item = getItemAt(position);
                vh.titleView.setText(item.title);
                // The detail line gets a "Detail: " prefix, so a record whose desc is "x" shows
                // "Detail: x".
                vh.detailView.setText("Detail: " + item.detail);
                vh.timeView.setText(item.time);
            }
        }
        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be built with null.
            return items == null? 0 : items.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public int getTitleRes2() {
        return R.string.drawer_menu_news_center;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Realm is opened before loadNews, so this fragment holds an instance for as long as
        // it is started.
        this.realmObj = RealmHelper.openRealm();
        loadNews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // openRealm may return null, which loadNews also checks for, so the field is tested before
        // closing.
        if (this.realmObj != null) {
            this.realmObj.close();
        }
    }

    /**
     * date is epoch milliseconds; DateFormat.format accepts it boxed as a Long and formats it as
     * that instant.
     */
    private NewsItem createItem(String title, String detail, long date) {
        final NewsItem retVal = new NewsItem();
        retVal.title = title;
        retVal.detail = detail;
        retVal.time = dateFormat.format(date);
        return retVal;
    }

    private void loadNews() {
        // The callable runs on RealmHelper's executor and opens its own Realm, because a Realm
        // instance may only be used on the thread that opened it. Closing it in finally releases
        // it even if the query or the mapping throws.
        Single.fromCallable(new Callable<ArrayList<NewsItem>>() {
            @Override
            public ArrayList<NewsItem> call() throws Exception {
                ArrayList<NewsItem> retVal = new ArrayList<>();
                final Realm realm = RealmHelper.openRealm();
                if (realm != null) {
                    try {
                        final RealmResults<MiscHistory> records =
                                realm.where(MiscHistory.class).findAllSorted("ts", Sort.DESCENDING);
                        for (MiscHistory r : records) {
                            // Codes 0 to 3 label push kinds and 1001 to 1003 label update results;
                            // any other code becomes "Others". For example, a record of type 1002
                            // becomes an "Update Hotlist Result" row.
                            switch (r.realmGet$type()) {
                                case 0:
                                    retVal.add(createItem("General Push", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                                case 1:
                                    retVal.add(createItem("Spam Db Push", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                                case 2:
                                    retVal.add(createItem("Hotlist Db Push", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                                case 3:
                                    retVal.add(createItem("Wc Spam Db Push", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                                case 1001:
                                    retVal.add(createItem("Update Spam DB Result", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                                case 1002:
                                    retVal.add(createItem("Update Hotlist Result", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                                case 1003:
                                    retVal.add(createItem("Update WC Spam DB Result", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                                default:
                                    retVal.add(createItem("Others", r.realmGet$desc(), r.realmGet$ts()));
                                    break;
                            }

                        }
                    } finally {
                        realm.close();
                    }
                } else {
                    // 3: debug log level
                    CrashlyticsLog.logDebug("NewsCenterFragment", "[asyncGetNews] null realm object");
                }
                // When no Realm could be opened, the empty list is still delivered and installs an
                // adapter with zero rows.
                return retVal;
            }
        })
        .subscribeOn(Schedulers.from(RealmHelper.getExecutor()))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<ArrayList<NewsItem>>() {
            @Override
            public void call(ArrayList<NewsItem> items) {
                showNews(items);
            }
            private void showNews(ArrayList<NewsItem> items) {
                // If recyclerView is null when the result arrives, the result is dropped.
                if (recyclerView != null) {
                    recyclerView.setAdapter(new NewsAdapter(items));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showError(throwable);
            }
            private void showError(Throwable throwable) {

            }
        });
    }

}
