/*
 * Shows a scrolling page of header rows followed by block-history rows. The history rows come from
 * a helper object. The fragment inflates the page, binds the recycler view and builds the adapter
 * in setupRecyclerView, then reports the scroll direction to the host's page listener. onStart and
 * onStop subscribe and unsubscribe the adapter from a debounced bus event that reloads history.
 * The adapter keeps a position-indexed table of header view types, and history rows follow at
 * positions offset by that table's size. onResume decides again whether the default-app row is
 * shown. onDestroyView tears down the scroll listener, then the bindings, then the adapter.
 */
package com.pelmetro.callfilter.ui.record;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ItemAnimator;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.PromoActivity;
import com.pelmetro.callfilter.activity.PromoActivity.PromoData;
import com.pelmetro.callfilter.activity.SystemSettingsResultActivity;
import com.pelmetro.callfilter.ads.StickySingleAdRecyclerViewAdapter;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.widget.adapter.BlockHistoryHelper;
import com.tonicartos.superslim.LayoutManager;

import com.google.gson.Gson;

import app.compat.AppInfo;
import app.compat.CallUtils;
import app.compat.DisplayUtils;

import app.helpers.DeviceEnvironment;
import app.helpers.UserGuideManager;
import app.helpers.UserGuideManager.GuideCondition;

import main.MainPageListener;

import base.BaseFragment;

import app.callbacks.BackPressable;

import hotlist.HotlistAccess;

import app.list.AppSettings;

import app.ads.AdConfig;
import app.ads.AdUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import com.pelmetro.callfilter.widget.rxbus.RxBus;
import com.pelmetro.callfilter.widget.rxbus.RxDebounceBus;

/**
 * Back presses are never consumed here, and every guide event is allowed to show.
 */
public class CallFilterMainFragment extends BaseFragment implements BackPressable, GuideCondition {
  public interface OnMainViewReadyListener {
    void onMainViewReady();
  }

  /**
   * Filled by the generated binding in onCreateView and set to null again by unbind or
   * onDestroyView.
   */
  @BindView(R.id.recycker_view_container) public RecyclerView mRecyclerView;
  public Unbinder unbinder = null;

  public CallFilterAdapter adapter = null;
  public OnScrollListener scrollListener = null;
  public OnMainViewReadyListener listener;

  public MainPageListener pageListener = null;

  public boolean pendingStop = false;

  public CallFilterMainFragment() {
    // registers this fragment with the guide manager
    UserGuideManager.getInstance().registerGuides(this, 1);
  }

  /**
   * Each host interface is stored only if the context implements it; otherwise the field stays
   * null, and every caller checks for null before use.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof MainPageListener) {
      pageListener = (MainPageListener) context;
    }
    if (context instanceof OnMainViewReadyListener) {
      listener = (OnMainViewReadyListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View v = inflater.inflate(R.layout.fragment_callfilter_page_layout, container, false);
    unbinder = ButterKnife.bind(this, v);
    // If real-time protection is supported and switched on, but the hotlist is locked and the app
    // is not activated, the stored setting is removed. The flag therefore cannot stay on without
    // one of those two.
    if (AppInfo.isRealTimeSupported() && AppSettings.getInstance().getBool("enableRealTimeProtect") && !HotlistAccess.isUnlocked() && !DeviceEnvironment.isAppActivated()) {
      AppSettings.getInstance().remove2("enableRealTimeProtect");
    }
    // Needs mRecyclerView, so it must run after ButterKnife.bind above.
    setupRecyclerView();
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The recycler reference is cleared only inside this branch, but unbind below also sets it to
    // null.
    if (mRecyclerView != null && scrollListener != null) {
      mRecyclerView.removeOnScrollListener(scrollListener);
      mRecyclerView = null;
      scrollListener = null;
    }

    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }

    // onAdViewRecycled releases the history helper and drops the bus listener. With the adapter
    // set to null, onStart and refreshDefaultAppState skip their work until a new view is created.
    if (adapter != null) {
      adapter.onAdViewRecycled();
      adapter = null;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    pageListener = null;
  }

  @Override
  public void onResume() {
    // Runs after onStart has reloaded history, so the default-app row is re-evaluated each time
    // the page comes back to the front.
    super.onResume();
    refreshDefaultAppState();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Subscribes to the bus and reloads history, then rebinds position 0 if the list has any rows.
    // The first row is redrawn with current state, for example the default-app text.
    if (adapter != null) {
      adapter.subscribeNumberInfo();
      adapter.refreshHistory();
      if (adapter.getItemCount() > 0) {
        adapter.notifyItemRangeChanged(0, 1);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pairs with subscribeNumberInfo in onStart, so history reloads from the bus happen only while
    // the fragment is started.
    if (adapter != null) {
      adapter.unsubscribeNumberInfo();
    }
    if (pendingStop) {
      pendingStop = false;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (listener != null) {
      listener.onMainViewReady();
    }
  }

  @Override
  public boolean onBackPressed() {
    return false;
  }

  @Override
  public boolean shouldShowGuide(int event) {
    return true;
  }

  /**
   * The row is shown when either CallUtils check reports true. Nothing happens before
   * setupRecyclerView has created the adapter.
   */
  public final void refreshDefaultAppState() {
    if (adapter == null) return;
    final boolean showDefaultAppItem = CallUtils.isCallScreeningOnly() || CallUtils.isDialerOnly();
    CallFilterAdapter.updateDefaultAppVisibility(adapter, showDefaultAppItem);
  }

  /**
   * A new adapter is built on every call, but the null check adds the scroll listener only once
   * per listener instance. onDestroyView clears it, so a recreated view gets a fresh one.
   */
  public final void setupRecyclerView() {
    adapter = new CallFilterAdapter(getContext());
    // return value is not used here
    DeviceEnvironment.isAppPermittedOrTestLab();

    mRecyclerView.setAdapter(adapter);
    mRecyclerView.setLayoutManager(new LayoutManager(getContext()));

    final ItemAnimator itemAnimator = new DefaultItemAnimator();
    mRecyclerView.setItemAnimator(itemAnimator);

    if (scrollListener == null) {
      scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          if (pageListener != null) {
            // A positive dy is reported as scrolling down. Zero or negative dy is reported as
            // scrolling up.
            if (dy > 0)
              pageListener.onScrollDown();
            else
              pageListener.onScrollUp();
          }
        }
      };
      mRecyclerView.addOnScrollListener(scrollListener);

    }
  }

  /**
   * Holds the PromoData given at construction. createPromoHolder passes the adapter's own
   * promoData, so binding and clicks read the same object.
   */
  public static final class PromoViewHolder extends ViewHolder {
    @BindView(R.id.tv_promo_hint_title) public TextView tvPromTtitle;
    public PromoData promoData;

    public PromoViewHolder(LayoutInflater inflater, ViewGroup parent, PromoData data) {
      super(inflater.inflate(R.layout.view_promo, parent, false));
      promoData = data;
      ButterKnife.bind(this, this.itemView);
    }
  }

  public static final class DefaultAppSettingHolder extends ViewHolder {
    @BindView(R.id.tv_default_app_desc) public TextView tvDesc;
    @BindView(R.id.btn_set_default_app) public TextView btnSetDefaultApp;

    public DefaultAppSettingHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.view_default_app_request, parent, false));
      ButterKnife.bind(this, this.itemView);
    }
  }

  /**
   * The item is inflated with its parent, so it has layout params; its height is then forced to
   * 160 dp converted to pixels.
   */
  public static final class EmptyItemViewHolder extends ViewHolder {
    @BindView(R.id.empty_view) public TextView emptyTv;

    public EmptyItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.empty_view_layout, parent, false));
      itemView.getLayoutParams().height = DisplayUtils.dpToPx(itemView.getContext(), 160.f);
      itemView.setBackgroundResource(R.color.white);
      ButterKnife.bind(this, this.itemView);
    }
  }

  public static final class BlockHistoryTitleViewHolder extends ViewHolder {
    @BindView(R.id.left_text) public TextView titleTv;

    /**
     * The root of listitem_title is cast to ListItemLayout to turn its divider off, so a different
     * root type would throw here.
     */
    public BlockHistoryTitleViewHolder(LayoutInflater inflater, ViewGroup parent) {
      super(inflater.inflate(R.layout.listitem_title, parent, false));
      ((ListItemLayout) itemView).setDividerEnalbe(false);
      ButterKnife.bind(this, this.itemView);
    }
  }

  /**
   * Header rows come from viewTypes in the order default-app, promo, ad, empty. Every later
   * position is a history row with view type 0, bound by historyHelper.
   */
  public static final class CallFilterAdapter extends StickySingleAdRecyclerViewAdapter {
    public BlockHistoryHelper historyHelper = null;
    public SparseIntArray viewTypes = null;
    /**
     * -1 means the header table has not been built yet, which forces getItemCount to build it on
     * its first call.
     */
    public int cachedHistoryCount = -1;
    public RecyclerView.ViewHolder titleHolder = null;
    public Subscription busSubscription = null;
    public Action1<Object> busListener = null;
    public PromoData promoData = new PromoData();
    public boolean showCustomItem = true;
    public boolean showDefaultAppItem = true;
    public boolean showPromoItem = false;

    /**
     * Position of the default-app row, or -1 when the table has none. It is set only by
     * rebuildViewTypes and reset only by setDefaultAppShown.
     */
    public int defaultAppPosition = -1;

    public CallFilterAdapter(Context context) {
      super(context, AdConfig.INSTANCE.getAdUnitId(AdUnit.ListAd.INSTANCE));
      historyHelper = new BlockHistoryHelper(context, this);
    }

    @Override
    public int getItemViewType(int position) {
      // Requires viewTypes, so getItemCount must have been called first. Positions past the
      // headers return 0, the history type.
      return (position < viewTypes.size()) ? viewTypes.get(position) : 0;
    }

    @Override
    public int getItemCount() {
      int historyCount = 0;
      if (historyHelper != null) historyCount = historyHelper.getItemCount();
      // viewTypes is built on the first call (cached count -1) and rebuilt only when the count
      // changes to or from zero, since the empty row is the only thing that depends on it. A change
      // such as 3 to 5 keeps the current table. getItemViewType and onBindViewHolder rely on
      // getItemCount having been called first.
      if ((historyCount == 0 || cachedHistoryCount <= 0) && cachedHistoryCount != historyCount) {
        rebuildViewTypes(historyCount);
        cachedHistoryCount = historyCount;
      }
      // Example: default-app and ad headers with 3 history items give 2 + 3 = 5 rows. With 0
      // history items the table gains an empty row, giving 3.
      return historyCount + viewTypes.size();
    }

    @Override
    public void onAdViewRecycled() {
      super.onAdViewRecycled();
      if (historyHelper != null) {
        historyHelper.release();
        historyHelper = null;
      }
      busListener = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Type 0 is a history row and 10005 is the ad row. An unknown type, or type 0 after the
      // helper has been released, returns null.
      if (viewType == VIEW_TYPE_TITLE) {
        titleHolder = new BlockHistoryTitleViewHolder(LayoutInflater.from(parent.getContext()), parent);
        return titleHolder;
      } else if (viewType == VIEW_TYPE_EMPTY) {
        return new EmptyItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
      } else if ((viewType == 0) && (historyHelper != null)) {
        return historyHelper.createViewHolder(parent);
      } else if (viewType == 10005) {
        return createAdViewHolder(parent);
      } else if (viewType == VIEW_TYPE_DEFAULT_APP) {
        return createDefaultAppHolder(parent);
      } else if (viewType == VIEW_TYPE_PROMO) {
        return createPromoHolder(parent, promoData);
      }
      return null;
    }

    public final DefaultAppSettingHolder createDefaultAppHolder(ViewGroup parent) {
      return new DefaultAppSettingHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    public final PromoViewHolder createPromoHolder(ViewGroup parent, PromoData data) {
      return new PromoViewHolder(LayoutInflater.from(parent.getContext()), parent, data);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // Applied before either branch, so header rows and history rows both receive it.
      applyLayoutParams(holder, position);
      if (position < viewTypes.size()) {
        if (holder.getItemViewType() == VIEW_TYPE_TITLE) {
          ((BlockHistoryTitleViewHolder) holder).titleTv.setText(R.string.main_page_tab_title_history);
        } else if (holder.getItemViewType() == VIEW_TYPE_EMPTY) {
          ((EmptyItemViewHolder) holder).emptyTv.setText(R.string.empty_block_history);
        } else if (holder.getItemViewType() == 10005) {
          bindAdViewHolder(holder);
        } else if (holder.getItemViewType() == VIEW_TYPE_DEFAULT_APP) {
          bindDefaultAppHolder(holder);
        } else if (holder.getItemViewType() == VIEW_TYPE_PROMO) {
          bindPromoHolder(holder);
        }
      } else if (historyHelper != null) {
        // History index is the position minus the header count. For example, with 2 headers,
        // position 2 is history item 0.
        historyHelper.bindViewHolder(holder, position - viewTypes.size());
      }
    }

    public final void bindDefaultAppHolder(ViewHolder holder) {
      if (!(holder instanceof DefaultAppSettingHolder)) return;

      DefaultAppSettingHolder vh = (DefaultAppSettingHolder) holder;
      // The checks run in order, so the call-screening-only text wins even when the second check
      // would also pass.
      if (CallUtils.isCallScreeningOnly()) {
        vh.tvDesc.setText(R.string.permission_default_caller_id_mainpage_setting);
      } else if (CallUtils.canUseCallScreening()) {
        vh.tvDesc.setText(R.string.permission_default_phone_mainpage_setting_v2);
      } else {
        vh.tvDesc.setText(R.string.permission_default_phone_mainpage_setting);
      }
      // The listener is set on every bind, so a recycled holder always points at this adapter.
      vh.btnSetDefaultApp.setOnClickListener(this::onDefaultAppClick);
    }

    public final void bindPromoHolder(ViewHolder holder) {
      if (!(holder instanceof PromoViewHolder)) return;

      PromoViewHolder vh = (PromoViewHolder) holder;
      vh.tvPromTtitle.setText(vh.promoData.getMessage());
      vh.itemView.setOnClickListener(this::onPromoClick);
    }

    private void onDefaultAppClick(View v) {
      // Requests the call-screening role in the same case that picks its description text, and the
      // dialer role otherwise. The value 2 is passed along with the role.
      String role = CallUtils.isCallScreeningOnly() ? RoleManager.ROLE_CALL_SCREENING : RoleManager.ROLE_DIALER;
      SystemSettingsResultActivity.startForRole(this.getContext(), role, 2);
    }

    private void onPromoClick(View v) {
      Intent intent = new Intent(getContext(), PromoActivity.class);
      Gson converter = new Gson();
      // The whole promoData object is sent as JSON under "action_key" for PromoActivity to read.
      intent.putExtra("action_key", converter.toJson(promoData));
      getContext().startActivity(intent);
    }

    @Override
    public int getAdPosition() {
      // The ad sits at index 1 of the header table only when exactly one of the default-app or
      // promo rows comes before it.
      return 1;
    }

    private void onNumberInfoFound(Object object) {
      /*우선 조건에 맞지 않을 경우 고려하지 않는다.*/
      if (object.equals("NumberInfoFound")) {
        if (historyHelper != null) {
          historyHelper.loadHistory();
        }
      }
    }

    public void subscribeNumberInfo() {
      // The method reference is created once and reused. Events arrive on the main thread, so
      // loadHistory runs there.
      if (busListener == null) {
        busListener = this::onNumberInfoFound;
      }
      busSubscription = ((RxDebounceBus) RxBus.getBus(RxBus.BusType.Debounce))
              .subscribe("NumberInfoFound", busListener, AndroidSchedulers.mainThread());
    }

    public void unsubscribeNumberInfo() {
      if (busSubscription != null) {
        busSubscription.unsubscribe();
        busSubscription = null;
      }
    }

    public void refreshHistory() {
      if (historyHelper != null) {
        historyHelper.loadHistory();
      }
    }

    /**
     * Example: default-app shown, promo hidden, ad shown and count 0 give {0: default-app, 1: ad
     * (10005), 2: empty}. A count of -1, before the first getItemCount, is treated as empty.
     */
    public final void rebuildViewTypes(int historyCount) {
      viewTypes = new SparseIntArray();
      int currentIndex = 0;
      if (showDefaultAppItem) {
        viewTypes.append(currentIndex, VIEW_TYPE_DEFAULT_APP);
        // The recorded position is 0, matching the index at which the default-app row is appended.
        // setDefaultAppShown notifies position 0 on insert, remove and refresh.
        defaultAppPosition = 0;
        ++currentIndex;
      }

      if (showPromoItem) {
        viewTypes.append(currentIndex, VIEW_TYPE_PROMO);
        ++currentIndex;
      }
      if (showCustomItem) {
        viewTypes.append(currentIndex, 10005);
        ++currentIndex;
      }
      if (historyCount <= 0) {
        viewTypes.append(currentIndex, VIEW_TYPE_EMPTY);
      }
    }

    /**
     * Hiding a row that is absent does nothing, and showing a row that is present only rebinds
     * position 0. Otherwise the table is rebuilt and the change is notified at position 0. After a
     * removal, defaultAppPosition goes back to -1, so a later show counts as an insert again.
     */
    public final void setDefaultAppShown(boolean shown) {
      /* state change is not related. */
      if ((defaultAppPosition == -1) && !shown) return;
      if ((defaultAppPosition != -1) && shown) {
        if (shown) {
          notifyItemChanged(0);
        }
        return;
      }

      showDefaultAppItem = shown;
      rebuildViewTypes(cachedHistoryCount);
      if (defaultAppPosition == -1) return;
      if (shown) {
        notifyItemInserted(defaultAppPosition);
      } else {
        notifyItemRemoved(defaultAppPosition);
        defaultAppPosition = -1;
      }
    }

    /**
     * Static entry point used by the fragment; it forwards straight to setDefaultAppShown.
     */
    public static void updateDefaultAppVisibility(CallFilterAdapter adapter, boolean shown) {
      adapter.setDefaultAppShown(shown);
    }

    /**
     * The header types must differ from 0 (history rows) and 10005 (the ad row), because
     * onCreateViewHolder and onBindViewHolder tell rows apart by these values.
     */
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    private static final int VIEW_TYPE_DEFAULT_APP = 3;
    private static final int VIEW_TYPE_PROMO = 4;
  }
}
