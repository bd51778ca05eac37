/*
 * Runs a subscription screen that lists free features, shows monthly and yearly prices and starts
 * a purchase when a plan is tapped. onCreateView creates one IabHelper wired to billingListener,
 * plus a PlanAdapter. onStart registers this fragment as the helper's callback and asks it to
 * connect; onConnected then requests SKU details, and their arrival refreshes the adapter and the
 * price labels. Tapping a plan stores it in pendingPlan and starts a subscription-history check.
 * The result either restarts the app when a valid subscription exists, or launches the purchase
 * flow for the pending plan and clears it. A verified completed purchase also restarts the app,
 * and onStop disposes the helper.
 */
package com.pelmetro.callfilter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.view.widget.ListItemLayout;

import app.analytics.Analytics2;
import app.analytics.Analytics3;
import app.list.MenuItem2;
import app.helpers.UtcTimeFetcher;
import app.compat.AppUtils;
import app.compat.ToastUtil;
import app.billing.BillingConfig;
import app.billing.BillingListener;
import app.billing.ConnectivityUtils;
import app.billing.IabHelper;
import app.billing.PurchaseListener;
import app.billing.PurchaseState;
import app.billing.SkuListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;


/**
 * Serves as the purchase and SKU callback for its own IabHelper, registering itself in onStart.
 */
public class SubscribeProVersionFragment extends Fragment implements SingleFragmentActivity.TitledFragmentHost, PurchaseListener, SkuListener {


    /**
     * Row kinds that bindFeature knows how to fill; each one matches a free-feature MenuItem2 in
     * onBindViewHolder.
     */
    public enum FreeFeature {SPAM_BLOCK, NO_ADS, CALL_REPORT}

    // views
    @BindView(R.id.imgbtn_back)
    public ImageButton mBackBtn;
    @BindView(R.id.subscribe_banner_title)
    public TextView mBannerTitle;
    @BindView(R.id.listview)
    public RecyclerView mRecyclerView = null;
    @BindView(R.id.cl_sub_month)
    public ConstraintLayout mSubMonthView = null;
    @BindView(R.id.cl_sub_year)
    public ConstraintLayout mSubYearView = null;
    @BindView(R.id.tv_price_month_plan)
    public TextView mPriceMonthView = null;
    @BindView(R.id.tv_price_year_plan_per_month)
    public TextView mPriceYearPerMonthView = null;

    // state fields
    public IabHelper billingManager = null;
    /**
     * Installed on the list so that smoothScrollToPosition brings the target row to the top
     * through SnapToStartScroller.
     */
    public SmoothScrollLayoutManager layoutManager;
    /**
     * Plan chosen in selectPlan and waiting on the history check. onSubscribeHistoryVerified reads
     * it and then clears it, so a later non-valid history result without a new tap launches
     * nothing.
     */
    public MenuItem2 pendingPlan = null;
    /**
     * Latest SKU details from the helper; null until the request made in onConnected answers.
     * updatePriceLabels reads it, and updateAdapter passes it to the adapter.
     */
    public List<SkuDetails> skuDetails = null;
    /**
     * Billing manager callback
     */
    public BillingListener billingListener = new BillingListener() {
        @Override
        public void onAllPurchaseStateVerified(PurchaseState oldState, PurchaseState newState) {
            // do nothing
        }

        @Override
        public void onAlreadyPurchased(PurchaseState newState) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Only VALID is acted on: a short toast confirms the check and the app restarts after
            // 350 ms. Any other state leaves the screen unchanged.
            if (newState == PurchaseState.VALID) {
                ToastUtil.showToast(activity, R.string.message_verify_success, Toast.LENGTH_SHORT);
                AppUtils.restartAppDelayed(activity, 350L);
            }
        }

        @Override
        public void onPurchaseInvalid(String sku) {
            // sync settings for known subscription plans
            if (sku.equals("cd_monthly_2021") || sku.equals("cd_yearly_2021")
                    || sku.equals("calldefender_monthly_plan") || sku.equals("calldefender_yearly_plan")) {
                AppUtils.syncPlanSettings();
            }
        }

        @Override
        public void onPurchaseValid(String appId, String accountId, long timeMillis) {
            // Passes the verified purchase's ids and time straight to AppUtils.applyPlanChange; no
            // fragment state changes here.
            AppUtils.applyPlanChange(appId, accountId, timeMillis);
        }

        @Override
        public void onSubscribeHistoryVerified(PurchaseState newState) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The helper is fetched here only to confirm it still exists; the purchase flow below
            // reaches it again through getBillingManager.
            final IabHelper billingManager = getBillingManager(SubscribeProVersionFragment.this);
            if (billingManager == null) {
                return;
            }

            // Follows the same path as onAlreadyPurchased: a VALID history means a subscription is
            // already active, so the app confirms and restarts instead of buying again.
            if (newState == PurchaseState.VALID) {
                ToastUtil.showToast(activity, R.string.message_verify_success, Toast.LENGTH_SHORT);
                AppUtils.restartAppDelayed(activity, 350L);
            } else {
                // launch purchase flow if plan is set
                if (getPendingPlan(SubscribeProVersionFragment.this) == null) {
                    return;
                }
                if (getActivity() != null) {
                    // launch purchase flow
                    switch (getPendingPlan(SubscribeProVersionFragment.this)) {
                        // Maps the pending plan to its product: the monthly plan buys
                        // "cd_monthly_2021" and the yearly plan buys "cd_yearly_2021", with this
                        // fragment receiving the purchase result.
                        case SUBS_MONTY_PLAN:
                            getBillingManager(SubscribeProVersionFragment.this).launchPurchaseFlow(getActivity(), "cd_monthly_2021", SubscribeProVersionFragment.this);
                            break;

                        case SUBS_YEARLY_PLAN:
                            getBillingManager(SubscribeProVersionFragment.this).launchPurchaseFlow(getActivity(), "cd_yearly_2021", SubscribeProVersionFragment.this);
                            break;

                        // Any other MenuItem2 launches nothing, but pendingPlan is still cleared
                        // afterwards.
                        default:
                            // do nothing
                            break;
                    }
                }

                // reset plan
                setPendingPlan(SubscribeProVersionFragment.this, null);
            }
        }
    };

    @Override
    public int getTitleRes2() {
        return R.string.app_name;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return false;
    }

    /**
     * These static accessors read and write the fragment's fields directly; the anonymous
     * billingListener calls them with the outer instance.
     */
    public static IabHelper getBillingManager(SubscribeProVersionFragment f) {
        return f.billingManager;
    }

    public static MenuItem2 getPendingPlan(SubscribeProVersionFragment f) {
        return f.pendingPlan;
    }

    /**
     * Returns the value it stored, so a caller can use the result inline.
     */
    public static MenuItem2 setPendingPlan(SubscribeProVersionFragment f, MenuItem2 value) {
        f.pendingPlan = value;
        return value;
    }

    /**
     * Callback for billingManager.getSkuDetails. The list is dropped if the helper is gone;
     * otherwise it is stored and both the adapter and the prices are refreshed.
     */
    private void setSkuDetails(List<SkuDetails> skuDetails) {
        final IabHelper billingManager = getBillingManager(this);
        if (billingManager == null) {
            return;
        }

        SubscribeProVersionFragment.this.skuDetails = skuDetails;
        updateAdapter();
    }

    /**
     * Linear search for the first entry whose type equals subsType and whose SKU equals productId.
     * It returns null for a null list, a null productId or no match. subsType must be non-null
     * because equals is called on it.
     */
    public static SkuDetails findSkuDetails(List<SkuDetails> skuDetails, String subsType, String productId) {
        if (skuDetails == null || productId == null) {
            return null;
        }
        for (SkuDetails d : skuDetails) {
            if (subsType.equals(d.getType())
                    && productId.equals(d.getSku())) {
                return d;
            }
        }

        return null;
    }

    /**
     * Nothing happens while the list is unbound or has no adapter. Otherwise the price labels are
     * refreshed together with the adapter, so both always reflect the same skuDetails.
     */
    public final void updateAdapter() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            PlanAdapter adapter = (PlanAdapter) mRecyclerView.getAdapter();
            adapter.setSkuDetails(skuDetails);
            adapter.notifyDataSetChanged();
            updatePriceLabels();
        }
    }

    /**
     * Position 4 is the fifth row. When the no-ads row is listed, this is the IAP notice
     * description, the last row built by rebuildItems.
     */
    private void scrollToFreeFeatures() {
        if (mRecyclerView != null) {
            PlanAdapter adapter = (PlanAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                mRecyclerView.smoothScrollToPosition(4);
            }
        }
    }

    @Override
    public void onConnected() {
        // Runs once the helper reports a connection; the answer to the SKU request arrives in
        // setSkuDetails.
        final IabHelper billingManager = getBillingManager(this);
        if (billingManager == null) {
            return;
        }

        // update skuDetails
        billingManager.getSkuDetails(SubscribeProVersionFragment.this::setSkuDetails);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate view
        final View v = inflater.inflate(R.layout.subscribe_main_page_layout, container, false);

        // bind butterknife
        ButterKnife.bind(this, v);

        // One helper is created per view creation and tied to billingListener; onStart connects it
        // and onStop disposes it.
        billingManager = new IabHelper(getActivity(), billingListener);

        layoutManager = new SmoothScrollLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter has no rows until reload below builds them from the stored purchase record.
        PlanAdapter adapter = new PlanAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);

        // Uses the bound views, so it must stay after ButterKnife.bind.
        bindClickListeners();

        adapter.reload();

        return v;
    }

    public final void bindClickListeners() {
        // The back button finishes the whole host activity rather than popping the fragment.
        mBackBtn.setOnClickListener(this::onBackClicked);
        mSubMonthView.setOnClickListener(this::onMonthlyClicked);
        mSubYearView.setOnClickListener(this::onYearlyClicked);
    }

    private void onBackClicked(View v) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void onMonthlyClicked(View v) {
        selectPlan(MenuItem2.SUBS_MONTY_PLAN);
    }

    private void onYearlyClicked(View v) {
        selectPlan(MenuItem2.SUBS_YEARLY_PLAN);
    }

    /**
     * Called by the helper when a purchase or restore finishes. The app restarts only if a fresh
     * query of active purchases returns VALID. Before that, the current and older SKUs of each
     * plan log that plan's analytics event.
     */
    @Override
    public void onPurchaseComplete(String productId) {
        final IabHelper billingManager = getBillingManager(this);
        if (billingManager == null) {
            return;
        }

        if (billingManager.queryActivePurchases() == PurchaseState.VALID) {
            //purchase or restore completed
            if (productId.equals("cd_monthly_2021") || productId.equals("calldefender_monthly_plan")) {
                Analytics2.logFlurryEvent("50_clickPlanEvent", "50_monthlySubscribed");
            }
            if (productId.equals("cd_yearly_2021") || productId.equals("calldefender_yearly_plan")) {
                Analytics2.logFlurryEvent("50_clickPlanEvent", "50_yearlySubscribed");
            }
            // reload and relaunch app
            AppUtils.restartAppDelayed(getActivity(), 350L);
        }
    }

    /**
     * Billing prices are given in millionths of the currency unit, so 4990000 micros becomes
     * 4.99f. A float keeps about seven significant digits, so very large amounts lose precision.
     */
    public final float microsToPrice(long micros) {
        return micros / 1e6f;
    }

    /**
     * Looks up the current monthly and yearly SKUs among details of the type given by
     * BillingConfig.subsType.
     */
    public final void updatePriceLabels() {
        List<SkuDetails> sd = skuDetails;
        final String st = BillingConfig.subsType;
        SkuDetails monthDetails, yearDetails;
        monthDetails = findSkuDetails(sd, st, "cd_monthly_2021");
        yearDetails = findSkuDetails(sd, st, "cd_yearly_2021");

        // get prices
        final float priceMonth = monthDetails != null ? microsToPrice(monthDetails.getPriceAmountMicros()) : 0;
        // A missing entry yields 0, which the next step turns into a placeholder.
        final float yearPrice = yearDetails != null ? microsToPrice(
                yearDetails.getPriceAmountMicros()) : 0;


        // A non-zero price is printed with two decimals in the device locale, so 4.99f shows as
        // "4.99" or "4,99"; a zero price shows "----".
        String  strPriceMonth = priceMonth != 0 ? String.format(Locale.getDefault(), "%.2f", priceMonth)
                : "----";
        String strYearPrice = yearPrice != 0 ? String.format(Locale.getDefault(), "%.2f", yearPrice)
                : "----";
        mPriceMonthView.setText(strPriceMonth);
        mPriceYearPerMonthView.setText(strYearPrice
        );
    }

    /**
     * First passes 0 or 1 to Analytics3.trackDndTab and logs the tap for the monthly or yearly
     * plan. Then, if the helper exists, it records the plan and starts an asynchronous history
     * check. The purchase itself starts later, in onSubscribeHistoryVerified.
     */
    public final void selectPlan(MenuItem2 item) {
        switch (item) {
            case SUBS_MONTY_PLAN:

                Analytics3.trackDndTab(0);
                Analytics2.logFlurryEvent("50_monthlyPlanBtn", "itemSel");
                break;
            case SUBS_YEARLY_PLAN:

                Analytics3.trackDndTab(1);
                Analytics2.logFlurryEvent("50_yearlyPlanBtn", "itemSel");
                break;

            default:
                break;
        }

        // The analytics above run even without a helper; only the purchase path stops here.
        final IabHelper billingManager = getBillingManager(this);
        if (billingManager == null) {
            return;
        }

        // set pending plan
        pendingPlan = item;

        // verify history if plan switching
        Dialog loading = new Dialog(getActivity(), R.style.dialog_no_title_style);
        // The dialog is not shown in this method; it is handed to asyncVerifySubscribeHistory
        // together with its loading layout.
        loading.setContentView(R.layout.dialog_loading_layout);
        billingManager.asyncVerifySubscribeHistory(loading);
    }

    /**
     * The scroll extras are read and then removed from the arguments. The scroll therefore happens
     * only on the first resume after they were supplied, not on every return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Bundle arguments = getArguments();
        boolean scrollToFree = false;
        if (arguments != null) {
            scrollToFree = arguments.getBoolean("extra_scroll_to_free_subs", false);
            arguments.getInt("extra_grace_event_type", -1);
            arguments.remove("extra_scroll_to_free_subs");
            arguments.remove("extra_grace_event_type");
        }

        if (scrollToFree) {
            // Posted on the main handler with a 700 ms delay, so the scroll runs after this resume
            // has returned.
            MyApplication.getMainHandler().postDelayed(this::scrollToFreeFeatures, 700L);
        }

        // update adapter
        UtcTimeFetcher.getInstance().fetchTimeAsync(new UtcTimeFetcher.TimeCallback() {
            @Override
            public void onTimeReceived(long timeMillis) {
                // A negative time is treated as a failed fetch and skips the refresh. The view
                // checks cover a callback that arrives after the views were unbound.
                if (timeMillis >= 0 && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    ((PlanAdapter) mRecyclerView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Nothing to undo on cancel: pendingPlan was already cleared when the flow was launched.
     */
    public void onPurchaseCancelled() {
    }

    /**
     * On every start this registers the fragment as the callback and calls ensureConnected on the
     * same helper, pairing with the dispose in onStop. The adapter refresh shows any SKU details
     * already loaded.
     */
    @Override
    public void onStart() {
        super.onStart();

        final IabHelper billingManager = getBillingManager(this);
        if (billingManager != null) {
            // set callback
            billingManager.setCallback(SubscribeProVersionFragment.this);

            billingManager.ensureConnected();
        }

        updateAdapter();
    }

    @Override
    public void onStop() {
        super.onStop();
        // dispose billing manager
        final IabHelper billingManager = getBillingManager(this);
        if (billingManager != null) {
            billingManager.dispose();
        }
        // The app's background services are started on every stop, after the helper has been
        // disposed.
        AppUtils.startBackgroundServices(getActivity());
    }

    /**
     * Lists MenuItem2 rows kept in a SparseArray keyed by position. Each item's layout resource
     * serves as its view type, and its title resource gives the row text.
     */
    public static final class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {
        public List<SkuDetails> skuDetails;
        public SparseArray<MenuItem2> items;
        public android.view.View.OnClickListener clickListener = null;
        /**
         * Read in rebuildItems; onBindViewHolder uses it to describe an already-paid plan.
         */
        public ConnectivityUtils.PurchaseRecord purchase = null;
        public Context context;

        /**
         * Caches the row root and its left_text view; the title is null for layouts that lack that
         * id.
         */
        public static class PlanViewHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView titleView;

            public PlanViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                titleView = rootView.findViewById(R.id.left_text);
            }

            public View getItemView() {
                return rootView;
            }

            public TextView getTitleView() {
                return titleView;
            }
        }

        /**
         * The context must be an Activity, because onCreateViewHolder casts it to get a layout
         * inflater.
         */
        public PlanAdapter(Context context) {
            this.context = context;
        }

        @Override
        public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return null;
            }

            // the view type is the layout resource of the row
            final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            final View view = inflater.inflate(viewType, parent, false);
            return new PlanViewHolder(view);
        }

        /**
         * Keys run from 0 to size minus 1, so get(index) returns the item shown at that position.
         */
        public Object getItem(int index) {
            return items == null ? 0 : items.get(index);
        }

        /**
         * Rebuilds the rows from the stored purchase state. With no valid purchase or no record,
         * it appends, with keys counting from 0: smart spam, daily call report, no ads unless
         * already ad-free, then the IAP notice title and description. That gives 5 rows, or 4 when
         * ad-free. With a valid purchase and a record, the list stays empty.
         */
        public void rebuildItems() {
            items = new SparseArray<>();
            // get purchase record
            purchase = ConnectivityUtils.getPurchaseRecord(context);

            // list the free features unless a valid purchase is recorded
            if (!ConnectivityUtils.hasValidPurchase(context) || purchase == null) {
                int index = 0;
                items.append(index++, MenuItem2.SUBS_FREE_FEATURE_SMART_SPAM);
                items.append(index++, MenuItem2.SUBS_FREE_FEATURE_DAILY_CALL_REPORT);

                if (!ConnectivityUtils.isAdFree(context)) {
                    items.append(index++, MenuItem2.SUBS_FREE_FEATURE_NO_ADS);
                }

                // append IAP notice
                items.append(index++, MenuItem2.SUBS_IAP_NOTICE_TITLE);
                items.append(index++, MenuItem2.SUBS_IAP_NOTICE_DESCRIPTION);
            }

            // Redraws the list after its contents have been replaced.
            notifyDataSetChanged();
        }

        /**
         * Called by onCreateView to fill the list for the first time.
         */
        public void reload() {
            rebuildItems();
        }

        @Override
        public void onBindViewHolder(final PlanViewHolder holder, int position) {
            // The cast holds because every stored value is a MenuItem2.
            final MenuItem2 item = (MenuItem2) getItem(position);
            final View itemView = holder.getItemView();

            final TextView titleView = holder.getTitleView();
            if (titleView != null) {
                // The already-paid row builds its own styled title below, so it skips the plain
                // title resource.
                if (item != MenuItem2.SUBS_ALREADY_PAID) {
                    titleView.setText(item.getTitleRes());
                }
            }

            switch (item) {
                case SUBS_ALREADY_PAID: {
                    if (titleView != null && purchase != null) {
                        // get plan name
                        final String planName;
                        // Only the yearly SKU selects the yearly label; any other SKU, including
                        // null, gets the monthly label.
                        if ("cd_yearly_2021".equals(purchase.sku)) {
                            planName = context.getString(R.string.subscribe_page_yearly_plan) + " ";
                        } else {
                            // if monthly or null
                            planName = context.getString(R.string.subscribe_page_monthly_plan) + " ";
                        }

                        // get purchase date
                        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
                        String planStartDate = df.format(purchase.purchaseTime);

                        // draw purchase date
                        final String startPlanMessage = context.getString(R.string.subscribe_page_purchase_date, planStartDate);
                        final String paidInfo = context.getString(R.string.subscribe_page_purchased_info);
                        // The span bounds come from these lengths. If planName with its trailing
                        // space has 7 characters and the date message 20, the first style covers
                        // [0,7) and the second [7,27), which is the whole text.
                        final int planNameLength = planName.length();
                        final int planDateLength = startPlanMessage.length();

                        // main text
                        SpannableStringBuilder textSpan = new SpannableStringBuilder();
                        textSpan.append(planName);
                        textSpan.setSpan(new TextAppearanceSpan(context, R.style.pro_info_title_1_font), 0, planNameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        textSpan.append(startPlanMessage);
                        textSpan.setSpan(new TextAppearanceSpan(context, R.style.pro_info_title_2_font), planNameLength, planNameLength + planDateLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        titleView.setText(textSpan);

                        // paid info text
                        TextView paidInfoTextView = (TextView) itemView.findViewById(R.id.bottom_text);
                        // bottom_text is looked up inside the row, so the already-paid layout must
                        // contain it.
                        paidInfoTextView.setText(paidInfo);
                    }
                    break;
                }

                case SUBS_FREE_FEATURE_SMART_SPAM: {
                    bindFeature(FreeFeature.SPAM_BLOCK, itemView);
                    break;
                }

                case SUBS_FREE_FEATURE_NO_ADS: {
                    bindFeature(FreeFeature.NO_ADS, itemView);
                    break;
                }

                case SUBS_FREE_FEATURE_DAILY_CALL_REPORT: {
                    bindFeature(FreeFeature.CALL_REPORT, itemView);
                    break;
                }
            }

            // For rows built on ListItemLayout, the divider is turned on or off to follow the
            // item's enabled flag.
            if (itemView instanceof ListItemLayout) {
                ((ListItemLayout) itemView).setDividerEnalbe(item.isEnabled());
            }
        }

        /**
         * Fills the row's sub_text and left_icon for one feature; the row layout must contain both
         * ids.
         */
        public final void bindFeature(FreeFeature feature, View itemView) {
            TextView subText = itemView.findViewById(R.id.sub_text);
            ImageView leftIcon = itemView.findViewById(R.id.left_icon);

            switch (feature) {
                case SPAM_BLOCK:
                    subText.setText(R.string.pro_version_detail_smart_spam_protect);
                    leftIcon.setImageResource(R.drawable.pro_bn_block_icon);
                    break;
                case NO_ADS:
                    subText.setText(R.string.pro_version_detail_no_ads);
                    leftIcon.setImageResource(R.drawable.pro_bn_noads_icon);
                    break;
                case CALL_REPORT:
                    subText.setText(R.string.pro_version_detail_call_report);
                    leftIcon.setImageResource(R.drawable.pro_bn_report_icon);
                    break;

            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The layout resource doubles as the view type, so rows sharing a layout reuse each
            // other's holders.
            final MenuItem2 info = (MenuItem2) getItem(position);
            if (info != null) {
                return info.getLayoutRes();
            }
            return super.getItemViewType(position);
        }

        public void setSkuDetails(List<SkuDetails> skuDetails) {
            this.skuDetails = skuDetails;
        }
    }

    /**
     * A vertical, non-reversed LinearLayoutManager whose smooth scrolls go through
     * SnapToStartScroller.
     */
    public static class SmoothScrollLayoutManager extends LinearLayoutManager {

        public SmoothScrollLayoutManager(Context context) {
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // A new scroller is made for each request, aimed at the position and started on this
            // manager.
            RecyclerView.SmoothScroller smoothScroller = new SnapToStartScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        public class SnapToStartScroller extends LinearSmoothScroller {
            public SnapToStartScroller(Context context) {

                super(context);
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the outer manager so the scroller knows in which direction the
                // target lies.
                return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // align the target row with the top of the list
            @Override
            public int getVerticalSnapPreference() {
                return -1;
            }
        }
    }


}
