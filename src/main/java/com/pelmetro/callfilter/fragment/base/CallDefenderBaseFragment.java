/*
 * Gives a fragment a Realm from the moment it is attached until it is detached, and logs a screen
 * view each time it becomes visible to the user. The Realm is borrowed when the host context
 * implements RealmHelper.RealmProvider, and opened here otherwise; ownsRealm records which case
 * applied so that onDetach closes only a Realm this fragment opened.
 */
package com.pelmetro.callfilter.fragment.base;

import android.content.Context;
import androidx.fragment.app.Fragment;

import app.data.RealmHelper;
import com.pelmetro.callfilter.widget.Analytics;

import io.realm.Realm;

public class CallDefenderBaseFragment extends Fragment {

    private Realm realm = null;

    // true when this fragment opened the realm itself and must close it
    private boolean ownsRealm = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(context instanceof RealmHelper.RealmProvider) {
            realm = ((RealmHelper.RealmProvider) context).getRealm();
            ownsRealm = false;
        } else {
            realm = RealmHelper.getRealm();
            ownsRealm = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // A borrowed Realm belongs to the host and is left open; the reference is cleared in both
        // cases.
        if(ownsRealm && realm != null)
            realm.close();

        realm = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only a change to visible is tracked, and nothing is logged once the fragment has no
        // context.
        if (isVisibleToUser) {
            Context context = getContext();
            if (context != null) {
                Analytics.ScreenTracker.track(context, getClass());
            }
        }
    }
}
