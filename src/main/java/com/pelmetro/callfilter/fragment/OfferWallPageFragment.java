/*
 * Runs a points page with a large title ending in a points icon and a list. The list shows the
 * user's coin balance and rows with buttons to watch a video or get a reward, and a banner ad is
 * added when DeviceEnvironment reports the app is not permitted. AdsManager is listened to and
 * started in onStart and released in onStop. The OfferWallManager lives from onCreate to onDestroy
 * and is listened to only between onResume and onPause. Balance results and connection failures
 * arrive through onAdsEvent, which writes the balance into the list adapter and refreshes it, and
 * a finished video asks for a new balance half a second later.
 */
package com.pelmetro.callfilter.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.ads.OfferWallManager;
import com.pelmetro.callfilter.ads.core.AdsData;
import com.pelmetro.callfilter.ads.core.AdsEvent;
import com.pelmetro.callfilter.ads.core.AdsManager;
import com.pelmetro.callfilter.fragment.base.AdsBaseFragment;
import app.compat.AppUtils;
import app.compat.DisplayUtils;
import com.pelmetro.callfilter.util.NetworkUtils;
import app.compat.ToastUtil;
import com.pelmetro.callfilter.view.widget.IconImageSpan;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import app.helpers.DeviceEnvironment;
import app.list.MenuItem2;
import app.list.ItemListAdapter;
import app.analytics.Analytics2;

public class OfferWallPageFragment extends AdsBaseFragment
        implements
            View.OnClickListener,
            SingleFragmentActivity.TitledFragmentHost,
            AdsManager.AdsListener, OfferWallManager.Listener {

    private static final String TAG = OfferWallPageFragment.class.getSimpleName();

    /**
     * The event handlers reach the adapter through this list and cast it to OfferWallAdapter, so
     * the list must keep that adapter.
     */
    private ListView          listView        = null;
    /**
     * Created in onCreate and set to null in onDestroy; every use checks for null, so calls after
     * onDestroy skip it.
     */
    private OfferWallManager offerWallManager = null;
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        offerWallManager = new OfferWallManager();
    }

    @Override
    public void onClick(View v) {
        // Tags are set on the action buttons by the adapter, so the tag is the row's MenuItem2.
        if (getActivity() != null) {
            // The click is logged before the network check, so taps made offline are still counted
            // but start no action in this method.
            Analytics2.logFlurryEvent("50_clickGetCoinsInPage", "itemSel");
            if (NetworkUtils.isNetworkAvailable(getActivity(), false, true)) {
                if (v.getTag() instanceof MenuItem2) {
                    final MenuItem2 item = (MenuItem2) v.getTag();
                    switch (item) {
                        case OFFERWALL_REWARD:
                            Analytics2.logFlurryEvent("50_offerwallShowRewardBtn", "itemSel");
                            if (offerWallManager != null) {
                                offerWallManager.showReward(getActivity());
                            }
                            break;
                        case OFFERWALL_WATCH_VIDEO:
                            Analytics2.logFlurryEvent("50_offerwallWatchBtn", "itemSel");
                            if (offerWallManager != null) {
                                offerWallManager.playVideo(getActivity());
                            }
                            break;
                        // Daily check-in has no action here, and it is not among the rows
                        // loadItems builds.
                        case OFFERWALL_DAILY_CHECKIN:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_offerwall_swipe_refresh_layout, container, false);
        if (!DeviceEnvironment.isAppPermitted()) {
            initBanner((ViewGroup) rootView.findViewById(R.id.fragment_main_container));
        }
        setupBigTitle(rootView);
        listView = (ListView) rootView.findViewById(R.id.listview);
        OfferWallAdapter adapter = new OfferWallAdapter(getActivity());
        // The fragment itself handles action-button clicks; the adapter attaches this listener to
        // each button it shows.
        adapter.setClickListener(this);
        listView.setAdapter(adapter);
        return rootView;
    }

    private void setupBigTitle(View rootView) {
        TextView tv = (TextView) rootView.findViewById(R.id.tv_offerwall_big_primary_title);
        // The "_ic_" suffix gives the icon span four characters to cover at the end of the title.
        String orgText = getString(R.string.offerwall_page_big_title_primary) + "_ic_";
        SpannableStringBuilder ssb = new SpannableStringBuilder(orgText);

        Drawable icon = getActivity().getResources().getDrawable(R.drawable.icon_points);
        // Bounds run from 4.5 dp to 25.5 dp across and from 0 to 21 dp down, so the icon is drawn
        // 21 dp square with a 4.5 dp gap on its left.
        icon.setBounds(
                DisplayUtils.dpToPx(getActivity(), 4.5F), 0,
                DisplayUtils.dpToPx(getActivity(), 25.5F), DisplayUtils.dpToPx(getActivity(), 21.0F));
        IconImageSpan iconSpan = new IconImageSpan(icon);
        iconSpan.setOffset(DisplayUtils.dpToPx(getActivity(), 1.0F));

        // The "_ic_" placeholder at the end is replaced by the icon
        ssb.setSpan(iconSpan, orgText.length() - "_ic_".length(), orgText.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    @Override public void onStart() {
        super.onStart();
        // The listener is registered before start. When AdsManager is already connected the
        // balance is requested at once; otherwise onAdsEvent requests it on
        // CONNECT_TAPJOY_SUCCESS.
        AdsManager.getInstance().addListener(this);
        AdsManager.getInstance().start();
        if (AdsManager.getInstance().isConnected()) {
            AdsManager.getInstance().requestBalance();
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (offerWallManager != null) {
            // Registration here is paired with removal in onPause, so offer-wall events are
            // handled only while the page is resumed.
            offerWallManager.addListener(this);
            offerWallManager.onResume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (offerWallManager != null) {
            offerWallManager.removeListener(this);
            offerWallManager.onPause();
        }
    }

    @Override public void onStop() {
        super.onStop();
        // Mirrors onStart by removing the listener and stopping AdsManager, and then starts
        // background services with the activity as context.
        AdsManager.getInstance().removeListener(this);
        AdsManager.getInstance().stop();
        AppUtils.startBackgroundServices(getActivity());
    }
    @Override public void onDestroy() {
        super.onDestroy();
        if (offerWallManager != null) {
            offerWallManager.destroy();
            // Nulling the manager makes later onClick, onResume or onPause calls skip it.
            offerWallManager = null;
        }
    }

    @Override
    public int getTitleRes2() {
        return 0;
    }

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * A negative balance makes the balance row show the network-error text instead of a coin
     * count. The field stays at 0 until an ads event sets it.
     */
    private static final class OfferWallAdapter extends ItemListAdapter {

        View.OnClickListener clickListener = null;
        int balance = 0;

        public OfferWallAdapter(Context context) {
            super(context);
        }
        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        @Override
        public void loadItems(SparseArray<MenuItem2> items) {
            // Five rows in display order: point balance, separator, section title, watch video and
            // reward.
            int position = 0;
            items.append(position++, MenuItem2.OFFERWALL_USER_POINT);
            items.append(position++, MenuItem2.SEPARATOR);

            items.append(position++, MenuItem2.OFFERWALL_EARN_POINT_TITLE);
            items.append(position++, MenuItem2.OFFERWALL_WATCH_VIDEO);
            items.append(position++, MenuItem2.OFFERWALL_REWARD);
        }

        @Override
        public View getView(int i, View v1, ViewGroup parent) {
            final MenuItem2 item = (MenuItem2) getItem(i);
            Button btn = null;

            if (v1 == null) {
                // A recycled row is reused without re-inflating, and context must be an Activity
                // for this cast to its layout inflater to work.
                v1 = ((Activity)context).getLayoutInflater().inflate(item.getLayoutRes(), parent, false);
            }

            final TextView leftText = (TextView) v1.findViewById(R.id.left_text);
            if (leftText != null) {
                if (item == MenuItem2.OFFERWALL_USER_POINT) {
                    String currency = null;

                    // For example, a balance of -1 yields the network-error string, and a balance
                    // of 120 yields the coin string with "120" filled in.
                    if (balance < 0) {
                        currency = context.getString(R.string.drawer_menu_sync_coins_network_error);
                    } else {
                        currency = context.getString(R.string.tapjoy_coins, String.valueOf(balance));
                    }
                    // Trim the coin text when the balance is known.
                    if (balance >= 0 && currency != null) {
                        currency = currency.trim();
                    }

                    // The currency text is placed into the item's title format, and the span below
                    // relies on it ending that text.
                    String fmtBody = context.getString(item.getTitleRes(), currency);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(fmtBody);
                    // currencyStart counts back from the end by the currency length. For example,
                    // a 20-character body ending in a 9-character currency text starts the span at
                    // 11. Flag 17 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
                    int currencyStart = fmtBody.length() - currency.length();

                    ssb.setSpan(new TextAppearanceSpan(context, R.style.ps_point_nb_font),
                            currencyStart, fmtBody.length(), 17);

                    leftText.setText(ssb);
                } else {
                    leftText.setText(item.getTitleRes());
                }
            }

            // Only the action rows get a style, an icon, a sub-text and a button label here, and
            // other rows leave btn null and get no click listener. These cases use leftText
            // without the null check above, so their layouts need a left_text view.
            switch (item) {
                case OFFERWALL_REWARD:
                    leftText.setTextAppearance(context, R.style.reward_text_style_main_title);

                    ImageView itemImg = (ImageView) v1.findViewById(R.id.left_icon);
                    itemImg.setImageResource(R.drawable.ps_reward_icon);

                    TextView subText = (TextView) v1.findViewById(R.id.sub_text);
                    subText.setText(R.string.offerwall_page_get_reward_detail);
                    subText.setTextAppearance(context, R.style.reward_text_style_sub_title);

                    btn = (Button) v1.findViewById(R.id.action_button);
                    btn.setText(R.string.offerwall_page_get_reward_btn_text);
                    break;
                case OFFERWALL_WATCH_VIDEO:
                    leftText.setTextAppearance(context, R.style.reward_text_style_main_title);

                    itemImg = (ImageView) v1.findViewById(R.id.left_icon);
                    itemImg.setImageResource(R.drawable.ps_video_icon);

                    subText = (TextView) v1.findViewById(R.id.sub_text);
                    subText.setText(R.string.offerwall_page_watch_video_detail);
                    subText.setTextAppearance(context, R.style.reward_text_style_sub_title);

                    btn = (Button) v1.findViewById(R.id.action_button);
                    btn.setText(R.string.offerwall_page_watch_btn_text);
                    break;
                case OFFERWALL_DAILY_CHECKIN:
                    leftText.setTextAppearance(context, R.style.reward_text_style_main_title);

                    itemImg = (ImageView) v1.findViewById(R.id.left_icon);
                    itemImg.setImageResource(R.drawable.ps_gift_icon);

                    subText = (TextView) v1.findViewById(R.id.sub_text);
                    subText.setText(context.getString(R.string.offerwall_page_check_attendance_detail,
                            String.valueOf(2)));
                    subText.setTextAppearance(context, R.style.reward_text_style_sub_title);

                    btn = (Button) v1.findViewById(R.id.action_button);
                    btn.setText(R.string.offerwall_page_check_attendance_btn_text);
                    break;
            }

            if (btn != null) {
                btn.setOnClickListener(clickListener);
                // The tag is what onClick switches on to tell which action was pressed.
                btn.setTag(item);
            }

            ((ListItemLayout) v1).setDividerEnalbe(item.isEnabled());

            return v1;
        }
    }

    /********/
    /* Ads  */
    /********/
    @Override
    public void onOfferWallEvent(OfferWallManager.Event event, AdsData ad) {
        // Only a failed ad fetch and finished video playback are handled here; other events are
        // ignored.
        if (event != null) {
            switch (event) {
                case REQUEST_ADS_FAIL:
                    if (getActivity() != null) {
                        ToastUtil.showToast(getActivity(), R.string.offerwall_fetch_ads_fail_msg, Toast.LENGTH_SHORT);
                    }
                    break;
                case PLAY_TAPJOY_VIDEO_FINISHED:
                case PLAY_FLURRY_VIDEO_FINISHED:
                    // 0.5 * 1000 gives a 500 ms delay before the balance is requested again after
                    // either kind of video ends.
                    MyApplication.getMainHandler().postDelayed(new Runnable() {
                        @Override public void run() {
                            AdsManager.getInstance().requestBalance();
                        }
                    }, (long) (0.5 * 1000));
                    break;
            }
        }
    }
    @Override
    public void onAdsEvent(AdsEvent event, AdsData adData, Bundle extras) {
        // Events that arrive while the fragment has no activity are dropped.
        if (event != null && getActivity() != null) {
            switch (event) {
                case CONNECT_TAPJOY_SUCCESS:
                    AdsManager.getInstance().requestBalance();
                    break;
                case CONNECT_TAPJOY_FAIL:
                    if (listView != null && listView.getAdapter() != null) {
                        // With no user account the balance shows as 0. With an account it is set
                        // to -1, so the row shows the network-error text.
                        if (TextUtils.isEmpty(MyApplication.getUserAccount())) {
                            ((OfferWallAdapter) listView.getAdapter()).setBalance(0);
                        } else {
                            ((OfferWallAdapter) listView.getAdapter()).setBalance(-1);
                        }
                        ((OfferWallAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                    break;
                case GET_BALANCE_SUCCESS:
                    if (listView != null && listView.getAdapter() != null) {
                        // A missing "extra_currency" entry reads as a balance of 0.
                        int balance = extras.getInt("extra_currency", 0);
                        ((OfferWallAdapter) listView.getAdapter()).setBalance(balance);
                        ((OfferWallAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                    break;
                case GET_BALANCE_FAIL:
                    if (listView != null && listView.getAdapter() != null) {
                        // Same fallback as a failed connection: 0 without an account, and -1 (the
                        // network-error text) with one.
                        if (TextUtils.isEmpty(MyApplication.getUserAccount())) {
                            ((OfferWallAdapter) listView.getAdapter()).setBalance(0);
                        } else {
                            ((OfferWallAdapter) listView.getAdapter()).setBalance(-1);
                        }
                        ((OfferWallAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

}
