/*
 * Stand-in for Realm (io.realm, from realm-android-adapters), written for this project because
 * Realm's JNI cannot run on a desktop JVM; objects are stored in memory. As the real adapter, it
 * listens to RealmResults data and calls notifyDataSetChanged when they change.
 */
package io.realm;

import android.widget.BaseAdapter;

public abstract class RealmBaseAdapter<T extends RealmModel> extends BaseAdapter {

    private OrderedRealmCollection<T> adapterData;
    private final RealmChangeListener<RealmResults<T>> listener;

    public RealmBaseAdapter(OrderedRealmCollection<T> data) {
        this.adapterData = data;
        this.listener = new RealmChangeListener<RealmResults<T>>() {
            @Override
            public void onChange(RealmResults<T> results) {
                notifyDataSetChanged();
            }
        };
        if (isDataValid()) {
            addListener(data);
        }
    }

    private void addListener(OrderedRealmCollection<T> data) {
        // Other collections go unwatched here. The real adapter also watches RealmList and throws
        // for any other type.
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
    }

    private void removeListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).removeChangeListener(listener);
        }
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }

    @Override
    public int getCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return isDataValid() ? adapterData.get(position) : null;
    }

    /** The position, as in the real adapter. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (adapterData != null) {
            removeListener(adapterData);
        }
        this.adapterData = data;
        if (isDataValid()) {
            addListener(data);
        }
        notifyDataSetChanged();
    }
}
