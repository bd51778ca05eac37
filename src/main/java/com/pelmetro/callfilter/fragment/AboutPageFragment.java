/*
 * Builds the About screen as a list of app version, terms, FAQ, contact, an optional subscribe row
 * and purchase verification, and handles taps on those rows. A VersionChecker made in onCreate
 * pushes its status into the list adapter, which redraws the version row with an update button.
 * onCreateView builds the list and the purchase verifier and records whether the user was
 * subscribed or had a legacy purchase; onStart and onStop connect and disconnect both helpers.
 * After verification, purchaseListener compares the new results with those recorded flags to
 * decide whether to restart the app. contactUsListener keeps a loading dialog up while the contact
 * email is sent.
 */
package com.pelmetro.callfilter.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.whoscallbillinglibrary.billing.BillingVerifier;
import com.evberia.whoscallbillinglibrary.billing.PurchaseVerifier;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.dialog.ContactUsDialog;
import com.pelmetro.callfilter.util.ActivityUtils;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.util.EmailUtil;
import com.pelmetro.callfilter.util.NetworkUtil;
import com.pelmetro.callfilter.util.ToastUtils;
import com.pelmetro.callfilter.widget.AboutItems;
import com.pelmetro.callfilter.widget.AdPolicy;
import com.pelmetro.callfilter.widget.VersionChecker;
import com.pelmetro.callfilter.widget.analytics.Analytics;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Creates the 'About' screen
 *
 */
public class AboutPageFragment extends Fragment implements AdapterView.OnItemClickListener,
        SingleFragmentActivity.FragmentSpec {

    private ListView listView = null;
    private AboutListAdapter adapter = null;
    private PurchaseVerifier billingClient = null;
    /**
     * Read once in onCreateView; onVerifyFinished compares the verified subscription against this
     * value and restarts the app when they differ.
     */
    private boolean isSubscribed = false;
    /**
     * Read once in onCreateView and used like isSubscribed, but for the legacy purchase result.
     */
    private boolean hasLegacyPurchase = false;
    private VersionChecker versionChecker = null;
    /**
     * Created on the first showLoading call and reused by later calls.
     */
    private Dialog loadingDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionChecker = new VersionChecker();
        // The checker exists before onCreateView creates the adapter, so both callbacks skip
        // updates while adapter is still null; the adapter starts in the CHECKING state, so the
        // row still shows a checking message.
        versionChecker.setListener(new VersionChecker.VersionCheckListener() {
            @Override
            public void onCheckStarted() {
                if (adapter != null) {
                    adapter.setStatus(VersionChecker.VersionStatus.CHECKING);
                }
            }

            @Override
            public void onCheckFinished(VersionChecker.VersionStatus versionStatus) {
                if (adapter != null) {
                    adapter.setStatus(versionStatus);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_container_with_listview, container, false);

        listView = (ListView) v.findViewById(R.id.listview);
        adapter = new AboutListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // A new verifier is built for each created view; it is connected only in onStart.
        billingClient = new PurchaseVerifier(getActivity(), purchaseListener);
        isSubscribed = AdPolicy.isSubscribed();
        hasLegacyPurchase = BillingVerifier.hasLegacyPurchase(getActivity());

        Bundle bundle = getArguments();
        // When the hosting screen passes the extraContactUs argument as true, the contact dialog
        // opens as soon as the view is created.
        if (bundle != null && bundle.getBoolean("extraContactUs", false)) {
            // should show contact us dialog
            ContactUsDialog dialog = new ContactUsDialog(getActivity(), contactUsListener);
            dialog.showDialog();
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(billingClient != null) {
            // Connects on every start; onStop disconnects again, so the two calls stay paired
            // across the fragment's visible lifetime.
            billingClient.connect(true);
        }
        if (versionChecker != null) {
            versionChecker.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(billingClient != null) {
            billingClient.disconnect();
        }
        if (versionChecker != null) {
            versionChecker.stop();
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.about_title;
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }

    private static final class AboutListAdapter extends AboutItems.SettingsListAdapter {
        /**
         * String resource for the version row's second line; it starts as the checking message and
         * is replaced by setStatus.
         */
        private int statusTextRes = 0;
        private VersionChecker.VersionStatus status = VersionChecker.VersionStatus.CHECKING;

        public AboutListAdapter(Context context) {
            super(context);

            statusTextRes = R.string.app_version_check_status_checking;
        }

        /**
         * Maps the status to a message resource, stores the status for getView, and redraws the
         * list so the version row picks up both.
         */
        public void setStatus(VersionChecker.VersionStatus status) {
            switch (status) {
                case NEW_VERSION_AVAILABLE:
                    statusTextRes = R.string.app_version_check_status_new_version_available;
                    break;
                case UP_TO_DATE:
                    statusTextRes = R.string.app_version_check_status_up_to_date;
                    break;
                case ERROR:
                    statusTextRes = R.string.app_version_check_status_error;
                    break;
            }
            this.status = status;
            notifyDataSetChanged();
        }

        @Override
        public void buildItems(SparseArray<AboutItems.SettingItem> result) {
            // Rows get consecutive keys from zero. With no subscription there are six rows and
            // verify purchase is at key 5; once subscribed, the subscribe row is left out and
            // verify purchase moves to key 4. Subscription is read each time the items are built.
            int i = 0;

            result.append(i++, AboutItems.SettingItem.ABOUT_APP_VERSION);
            result.append(i++, AboutItems.SettingItem.ABOUT_TOS);
            result.append(i++, AboutItems.SettingItem.ABOUT_HELP_FAQ);
            result.append(i++, AboutItems.SettingItem.ABOUT_CONTACT_US);

            if (!AdPolicy.isSubscribed()) {
                result.append(i++, AboutItems.SettingItem.ABOUT_SUBSCRIBE_PRO_VERSION);
            }

            result.append(i++, AboutItems.SettingItem.ABOUT_VERIFY_PURCHASE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AboutItems.SettingItem item = (AboutItems.SettingItem) getItem(position);

            View view = convertView;

            // A recycled view is reused; otherwise the layout named by this row's item is
            // inflated.
            if (view == null) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(item.getLayoutRes(), parent, false);
            }

            TextView tv = (TextView) view.findViewById(R.id.left_text);
            if (tv != null) {
                // The version row adds the version to the title, for example "Call Filter" plus "
                // ver. 2.1" gives "Call Filter  ver. 2.1". The span starts at the title length
                // (11) and ends at the full length (21), so only the version part takes the
                // sub-title style.
                if (item == AboutItems.SettingItem.ABOUT_APP_VERSION) {
                    String appName = context.getString(item.getTitleRes());
                    if (appName != null) {
                        String version = ActivityUtils.getVersionName(context);
                        if (version != null) {
                            TextAppearanceSpan versionTextStyle = new TextAppearanceSpan(context, R.style.sub_title_stytle);
                            String nameAndVersion = appName + "  ver. " + version;
                            SpannableString spannableString = new SpannableString(nameAndVersion);
                            spannableString.setSpan(versionTextStyle, appName.length(), nameAndVersion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv.setText(spannableString, TextView.BufferType.SPANNABLE);
                        }
                    }
                    else {
                        tv.setText(item.getTitleRes());
                    }
                }
                else {
                    tv.setText(item.getTitleRes());
                }
            }

            switch (item) {
                case ABOUT_APP_VERSION:
                {
                    Button buttonUpdate = (Button) view.findViewById(R.id.general_button);

                    TextView versionText = (TextView) view.findViewById(R.id.secondline_text);
                    // The update button opens a market URI for the app's own package, which a
                    // store app installed on the device can handle.
                    buttonUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String appPackageName = "com.pelmetro.callfilter";
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            context.startActivity(intent);
                        }
                    });

                    // The update button and the status line are enabled only when a newer version
                    // is reported; for any other status both are disabled, so the button cannot be
                    // used.
                    if (status == VersionChecker.VersionStatus.NEW_VERSION_AVAILABLE) {
                        buttonUpdate.setEnabled(true);
                        versionText.setEnabled(true);
                    }
                    else {
                        buttonUpdate.setEnabled(false);
                        versionText.setEnabled(false);
                    }
                    versionText.setText(statusTextRes);
                }
                break;
                default:
                    break;
            }
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long l) {
        // Looks up the row's item through the list's adapter; clicks where no item is found are
        // ignored.
        AboutItems.SettingItem item = (AboutItems.SettingItem) parent.getAdapter().getItem(position);

        if (item == null) {
            return;
        }

        FragmentActivity a = getActivity();
        // The activity is null once the fragment is detached, and every branch below needs it.
        if (a == null) {
            return;
        }

        switch (item) {
            case ABOUT_SUBSCRIBE_PRO_VERSION:
                Analytics.logEvent("50_clickGetPro", "50_inAbout");
                ActivityUtils.openSubscribePage(a);
                break;
            case ABOUT_HELP_FAQ:
            {
                Analytics.logEvent("50_faq", "itemSel");
                // Both web pages open only when isNetworkAvailable reports a connection.
                boolean hasNetwork = NetworkUtil.isNetworkAvailable(a, false, true);
                if (hasNetwork) {
                    String url = getString(R.string.faq_link);
                    ActivityUtils.openWebPage(a, url, AboutItems.SettingItem.ABOUT_HELP_FAQ.getTitleRes(), false);
                }
            }
            break;
            case ABOUT_TOS:
            {
                Analytics.logEvent("50_tos", "itemSel");
                boolean hasNetwork = NetworkUtil.isNetworkAvailable(a, false, true);
                if (hasNetwork) {
                    String url;
                    // Devices that DeviceUtils reports as Hong Kong get a separate terms link.
                    if(DeviceUtils.isHongKong()) {
                        url = getString(R.string.tos_hk_link);
                    }
                    else {
                        url = getString(R.string.tos_link);
                    }
                    ActivityUtils.openWebPage(a, url, AboutItems.SettingItem.ABOUT_TOS.getTitleRes(), false);
                }
            }
            break;
            case ABOUT_CONTACT_US:
            {
                ContactUsDialog dialog = new ContactUsDialog(a, contactUsListener);
                dialog.showDialog();
            }
            break;
            case ABOUT_VERIFY_PURCHASE:
                // Verification also needs the network. When AdPolicy reports the app as already
                // free, only a toast is shown; otherwise a loading dialog with no title is built
                // and given to the verifier.
                boolean hasNetwork = NetworkUtil.isNetworkAvailable(a, false, true);
                if (hasNetwork) {
                    if (AdPolicy.isAlreadyFree()) {
                        ToastUtils.show(a, R.string.dialog_subscribe_free_already_free_msg, Toast.LENGTH_SHORT);
                    } else if(billingClient != null) {
                        Dialog dialog = new Dialog(a, R.style.dialog_no_title_style);
                        dialog.setContentView(R.layout.dialog_loading_layout);
                        billingClient.verifyPurchases(dialog);
                    }


                }
                break;
            default:
                break;
        }
    }

    private PurchaseVerifier.PurchaseListener purchaseListener = new PurchaseVerifier.PurchaseListener() {
        @Override
        public void onSubscriptionVerified(PurchaseVerifier.PurchaseResult purchaseResult) {}

        @Override
        public void onLegacyPurchaseVerified(PurchaseVerifier.PurchaseResult purchaseResult) {}

        @Override
        public void onVerifyFinished(PurchaseVerifier.PurchaseResult purchaseStatus, PurchaseVerifier.PurchaseResult legacyPurchaseStatus) {
            FragmentActivity a = getActivity();
            if (a == null) {
                return;
            }

            // A VALID subscription shows a success toast and restarts the app only if the user was
            // not subscribed when the view was created.
            if (purchaseStatus == PurchaseVerifier.PurchaseResult.VALID) {
                Toast.makeText(a, R.string.message_verify_success, Toast.LENGTH_SHORT).show();

                if (!isSubscribed) {
                    ActivityUtils.restartApp(a, 350L);
                }
            }
            else { // not valid subscription purchased
                // A VALID legacy purchase shows its own success toast and restarts the app only if
                // no legacy purchase had been recorded.
                if (legacyPurchaseStatus == PurchaseVerifier.PurchaseResult.VALID) {
                    Toast.makeText(a, R.string.message_verify_legacy_purchase_success,
                            Toast.LENGTH_LONG).show();

                    if(!hasLegacyPurchase) {
                        ActivityUtils.restartApp(a, 350L);
                    }
                }
                else {
                    Toast.makeText(a, R.string.message_verify_fail, Toast.LENGTH_SHORT).show();

                    // A restart happens only when verification got a definite answer and the
                    // recorded state claimed a purchase. For example, if isSubscribed was true and
                    // purchaseStatus is neither VALID nor RESPONSE_FAIL, the app restarts. A
                    // RESPONSE_FAIL result leaves the recorded state in place.
                    if (purchaseStatus != PurchaseVerifier.PurchaseResult.RESPONSE_FAIL &&
                            isSubscribed) {
                        ActivityUtils.restartApp(a, 350L);
                    }
                    else if(legacyPurchaseStatus != PurchaseVerifier.PurchaseResult.RESPONSE_FAIL &&
                            hasLegacyPurchase) {
                        ActivityUtils.restartApp(a, 350L);
                    }
                }
            }
        }

        @Override
        public void onPurchased(String type, String domain, long infodetailId) {
            // The two plan IDs mark a subscription, "fullversion" marks a legacy purchase, and any
            // other type is ignored.
            if (type.equals("calldefender_monthly_plan") ||
                    type.equals("calldefender_yearly_plan")) {
                ActivityUtils.onSubscribed();
            } else if(type.equals("fullversion")) {
                ActivityUtils.onLegacyPurchased();
            }
        }

        @Override
        public void onPurchaseInvalid(String domain) {
            // Only the two subscription plan IDs can cancel a subscription, and nothing is
            // cancelled while AdPolicy reports the app as already free.
            boolean isAlreadyFree = AdPolicy.isAlreadyFree();
            if (!isAlreadyFree &&
                    (domain.equals("calldefender_monthly_plan") ||
                     domain.equals("calldefender_yearly_plan"))) {
                ActivityUtils.onUnsubscribed();
            }
        }
    };

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so it stays up until
     * showLoading(false) runs.
     */
    private void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity(), R.style.dialog_no_title_style);
            loadingDialog.setContentView(R.layout.dialog_loading_layout);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (show) {
            loadingDialog.show();
        }
        else {
            loadingDialog.dismiss();
        }
    }

    private ContactUsDialog.OnContactSendListener contactUsListener = new ContactUsDialog.OnContactSendListener() {

        @Override
        public void onSend(String mail, String description, boolean bAttached) {
            // The loading dialog stays up until EmailUtil runs onSendFinished. EmailUtil gets a
            // new-thread scheduler and the Android main-thread scheduler along with the subject,
            // the user's message and the attachment flag.
            showLoading(true);
            Runnable onSendFinished = new Runnable() {
                @Override
                public void run() {
                    showLoading(false);
                }
            };

            Bundle bundle = new Bundle();
            bundle.putString("extra_email_subject", getString(R.string.contact_us_email_title));
            bundle.putString("extra_email_user_message", description);

            EmailUtil.sendEmail(getActivity(), bundle, bAttached, onSendFinished, Schedulers.newThread(), AndroidSchedulers.mainThread());

        }
    };
}
