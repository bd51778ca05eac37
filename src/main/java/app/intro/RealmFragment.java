package app.intro;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.data.RealmHelper;
import io.realm.Realm;

/**
 * Base class for a fragment using Realm.
 */

public class RealmFragment extends Fragment {
    // reference to Realm instance
    public Realm realm = null;
    /**
     * True only when this fragment opened the instance itself, so onDetach closes it; an instance
     * from a RealmProvider context is left open for that context.
     */
    public boolean ownsRealm = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // get a Realm instance with a suitable way
        if(context instanceof RealmHelper.RealmProvider) { // If the Context provides one, use that.
            this.realm = ((RealmHelper.RealmProvider)context).getRealm();
            this.ownsRealm = false;
        } else { // otherwise, open a new instance here
            this.realm = RealmHelper.openRealm();
            this.ownsRealm = true;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // finalize Realm instance
        if(this.ownsRealm && this.realm!=null) this.realm.close();
        // Cleared even when not owned, so nothing uses the instance after detach.
        this.realm = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            final Context context = getContext();
            if(context!=null) Analytics.logScreenView(context, getClass());
        }
    }
}
