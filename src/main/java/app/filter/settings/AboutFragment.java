/*
 * Shows the About screen as a list of menu items and carries out the action for whichever item is
 * tapped: opening web pages, starting the pro purchase flow, contacting support or checking
 * purchases again. A billing helper is created with the view, connected in onStart and disposed in
 * onStop. When purchase verification finishes it calls back into _verifyListener, which compares
 * the new result with the pro and legacy flags captured when the view was built. Sending a support
 * email shows a lazily built loading dialog, which the completion callback later dismisses.
 */
package app.filter.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.debug.DebugApiConsoleActivity;
import com.pelmetro.callfilter.util.NetworkUtils;
import com.pelmetro.callfilter.util.ReportHelper;

import app.analytics.Analytics2;
import app.compat.AppInfo;
import app.compat.AppUtils;
import app.compat.ToastUtil;
import app.dialog.ContactUsInputDialog;
import app.helpers.DeviceEnvironment;
import app.list.ItemListAdapter;
import app.list.MenuItem2;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import app.billing.ConnectivityUtils;
import app.billing.IabHelper;
import app.billing.BillingListener;
import app.billing.PurchaseState;

/**
 * Acts as its own list click listener and supplies the title and up-navigation settings to
 * SingleFragmentActivity.
 */
public class AboutFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig, AdapterView.OnItemClickListener {
    public ListView listView = null;
    public AboutAdapter adapter = null;
    /**
     * Stays null until onCreateView runs, so every lifecycle method that uses it checks for null
     * first.
     */
    public IabHelper billing = null;
    /**
     * Captured when the view is created, so onAllPurchaseStateVerified can tell whether verification changed
     * the pro state.
     */
    public boolean isPro = false;
    /**
     * Captured in onCreateView together with isPro, so the verification callback can tell whether
     * the legacy purchase state changed.
     */
    public boolean isLegacyPurchase = false;
    /**
     * Built on the first call to showLoading and then reused for every later show or dismiss.
     */
    public Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_with_listview, container, false);
        listView = (ListView) view.findViewById(R.id.listview);

        adapter = new AboutAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // _verifyListener is a field initializer, so it is already assigned by the time the view
        // is created and can be handed to the helper here.
        billing = new IabHelper(getActivity(), _verifyListener);
        isPro = DeviceEnvironment.isAppReady();
        isLegacyPurchase = ConnectivityUtils.hasLegacyPurchase(getActivity());
        Bundle extras = getArguments();
        // When the extraContactUs argument is true, the contact dialog opens as soon as the view
        // is built, with no tap needed.
        if (extras != null && extras.getBoolean("extraContactUs", false)) {
            new ContactUsInputDialog(getActivity(), contactUsCallback).show();
        }

        return view;
    }

    @Override
    public int getTitleRes2() {
        return R.string.about_title;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter can return null for a position, so the click is ignored in that case.
        Object item = parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // getActivity() is null once the fragment is detached, and every branch below needs an
        // activity.
        if (activity == null) {
            return;
        }

        // Items with no case here, such as ABOUT_APP_VERSION, do nothing when tapped.
        switch ((MenuItem2) item) {
            case ABOUT_SUBSCRIBE_PRO_VERSION:
                Analytics2.logFlurryEvent("50_clickGetPro", "50_inAbout");
                AppUtils.openFragmentActivity(activity);
                break;
            case ABOUT_HELP_FAQ:
                Analytics2.logFlurryEvent("50_faq", "itemSel");
                // With no network the handler returns at once, so no web page is opened.
                if (!NetworkUtils.isNetworkAvailable(activity, false, true)) {
                    return;
                }
                AppUtils.openWebPage(activity, getString(R.string.faq_link),
                        MenuItem2.ABOUT_HELP_FAQ.getTitleRes(), false);
                break;
            case ABOUT_TOS:
                Analytics2.logFlurryEvent("50_tos", "itemSel");
                if (!NetworkUtils.isNetworkAvailable(activity, false, true)) {
                    return;
                }
                // The terms page URL depends on the region: one link for the Hong Kong region and
                // another for everywhere else.
                if (AppInfo.isHongKongRegion()) {
                    AppUtils.openWebPage(activity, getString(R.string.tos_hk_link),
                            MenuItem2.ABOUT_TOS.getTitleRes(), false);
                } else {
                    AppUtils.openWebPage(activity, getString(R.string.tos_link),
                            MenuItem2.ABOUT_TOS.getTitleRes(), false);
                }
                break;
            case ABOUT_VERIFY_PURCHASE:
                if (!NetworkUtils.isNetworkAvailable(activity, false, true)) {
                    return;
                }
                if (billing != null) {
                    Dialog progress = new Dialog(activity, R.style.dialog_no_title_style);
                    progress.setContentView(R.layout.dialog_loading_layout);
                    // The result comes back later through
                    // _verifyListener.onAllPurchaseStateVerified, not from this call.
                    billing.asyncVerifyAllPurchaseState(progress);
                }
                break;
            case ABOUT_CONTACT_US:
                new ContactUsInputDialog(activity, contactUsCallback).show();
                break;
            case DEBUG_OPTION:
                startActivity(new Intent(activity, DebugApiConsoleActivity.class));
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (billing != null) {
            // Runs on every start, so the helper reconnects after each onStop dispose.
            billing.ensureConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (billing != null) {
            billing.dispose();
        }
    }

    /**
     * The first call needs an attached activity to build the dialog. The dialog cannot be
     * cancelled by back or by an outside touch, so it closes only through showLoading(false).
     */
    public final void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity(), R.style.dialog_no_title_style);
            loadingDialog.setContentView(R.layout.dialog_loading_layout);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    public BillingListener _verifyListener = new BillingListener() {
        @Override
        public void onSubscribeHistoryVerified(PurchaseState result) {

        }

        @Override
        public void onAlreadyPurchased(PurchaseState result) {

        }

        @Override
        public void onAllPurchaseStateVerified(PurchaseState result, PurchaseState legacyResult) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (result == PurchaseState.VALID) {
                ToastUtil.showToast(activity, R.string.message_verify_success, Toast.LENGTH_SHORT);
                if (!isPro) {
                    AppUtils.restartAppDelayed(activity, 350);
                }
            } else if (legacyResult == PurchaseState.VALID) {
                ToastUtil.showToast(activity, R.string.message_verify_legacy_purchase_success, Toast.LENGTH_LONG);
                if (!isLegacyPurchase) {
                    AppUtils.restartAppDelayed(activity, 350);
                }
            } else {
                ToastUtil.showToast(activity, R.string.message_verify_fail, Toast.LENGTH_SHORT);
                if (result != PurchaseState.RESPONSE_FAIL && isPro) {
                    AppUtils.restartAppDelayed(activity, 350);
                } else if (legacyResult != PurchaseState.RESPONSE_FAIL && isLegacyPurchase) {
                    AppUtils.restartAppDelayed(activity, 350);
                }
            }
        }

        @Override
        public void onPurchaseInvalid(String phase) {
            // Passes the phase string on to AppUtils unchanged.
            AppUtils.onPlanPurchased(phase);
        }

        @Override
        public void onPurchaseValid(String sku, String oldSku, long freePeriod) {
            AppUtils.applyPlanChange(sku, oldSku, freePeriod);
        }
    };

    /**
     * Used by both places that open ContactUsInputDialog, so a submission always goes through
     * sendContactEmail.
     */
    public ContactUsInputDialog.ContactUsSubmitListener contactUsCallback = (title, description, includeLog) -> sendContactEmail(title, description, includeLog);

    /**
     * The loading dialog stays up until ReportHelper runs onComplete. The email subject comes from
     * a string resource, and the description is sent as the user message. A new-thread scheduler
     * and the main-thread scheduler are passed along with it.
     */
    private void sendContactEmail(String title, String description, boolean includeLog) {
        showLoading(true);
        Runnable onComplete = new Runnable() {
            @Override
            public void run() {
                setLoading(AboutFragment.this, false);
            }
        };

        Bundle params = new Bundle();
        params.putString("extra_email_subject", getString(R.string.contact_us_email_title));
        params.putString("extra_email_user_message", description);
        ReportHelper.sendReportEmail(getActivity(), params, includeLog,
                onComplete, Schedulers.newThread(), AndroidSchedulers.mainThread());
    }

    /**
     * Static bridge that lets the anonymous Runnable call showLoading on the fragment.
     */
    public static void setLoading(AboutFragment f, boolean loading) {
        f.showLoading(loading);
    }

    public static final class AboutAdapter extends ItemListAdapter {
        public AboutAdapter(Context context) {
            super(context);
        }

        /**
         * Keys are consecutive from 0. Because the pro item is added only when
         * DeviceEnvironment.isAppReady() is false, ABOUT_VERIFY_PURCHASE sits at key 5 when the
         * item is present and at key 4 when it is not.
         */
        @Override
        public void loadItems(SparseArray<MenuItem2> o) {
            int index = 0;
            o.append(index++, MenuItem2.ABOUT_APP_VERSION);
            o.append(index++, MenuItem2.ABOUT_TOS);
            o.append(index++, MenuItem2.ABOUT_HELP_FAQ);
            o.append(index++, MenuItem2.ABOUT_CONTACT_US);
            if (!DeviceEnvironment.isAppReady()) {
                o.append(index++, MenuItem2.ABOUT_SUBSCRIBE_PRO_VERSION);
            }
            o.append(index++, MenuItem2.ABOUT_VERIFY_PURCHASE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as is. A new view is inflated only when none is given,
            // using the item's own layout resource.
            View view = convertView;
            MenuItem2 item = (MenuItem2) getItem(position);

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(item.getLayoutRes(), parent, false);
            }

            TextView tvLeft = (TextView) view.findViewById(R.id.left_text);
            if (tvLeft != null) {
                if (item == MenuItem2.ABOUT_APP_VERSION) {
                    // For the version row, the top padding of both texts is set to twice the row's
                    // top padding. Example: a row top padding of 8 px gives 16 px.
                    int padding = view.getPaddingTop() * 2;
                    tvLeft.setPadding(0, padding, 0, 0);
                    tvLeft.setText(item.getTitleRes());
                    String version = AppUtils.getVersionName(context);
                    // The right-hand text is filled only when a version name is found, so the row
                    // still works without one.
                    if (version != null) {
                        TextView tvRight = (TextView) view.findViewById(R.id.right_text);
                        tvRight.setText(version);
                        tvRight.setPadding(0, padding, 0, 0);
                    }
                } else if (item == MenuItem2.DEBUG_OPTION) {
                    tvLeft.setText("Debug");
                } else {
                    tvLeft.setText(item.getTitleRes());
                }
            }

            return view;
        }
    }
}
