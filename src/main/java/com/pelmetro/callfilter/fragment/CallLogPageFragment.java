/*
 * Shows the device call history as a RecyclerView list with a filter menu row, a one-time guide
 * banner, an optional ad row and one row per call record; tapping a record opens an action dialog
 * for blocking, deleting, saving, reporting or searching the number. onStart starts the shared
 * CallLogLoader, attaches observers and event-bus subscriptions, and posts a reload. The reload
 * asks the CallLogList presenter, which was created with this fragment as its view, to load. The
 * fragment builds rows in buildItems and receives them in onItemsLoaded, which passes them to
 * CallLogAdapter.updateItems. The adapter holds the fragment weakly and calls back into its
 * realm2, pendingReload and reload methods.
 */
package com.pelmetro.callfilter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.ads.StickySingleAdRecyclerViewAdapter;
import com.pelmetro.callfilter.service.call.ReportCallParcel;
import com.pelmetro.callfilter.callback.CallLogListener;
import com.pelmetro.callfilter.callback.activity.ActivityCallback;
import com.pelmetro.callfilter.db.CallLogRecord;
import app.data.NumberInfo;
import app.data.RealmHelper;
import com.pelmetro.callfilter.dialog.CallLogActionOptionDialog;
import com.pelmetro.callfilter.dialog.GuideDialog;
import com.pelmetro.callfilter.dialog.WarningDialog;
import com.pelmetro.callfilter.dialog.base.ActionDialog;
import com.pelmetro.callfilter.fragment.base.CallDefenderBaseFragment;
import com.pelmetro.callfilter.util.ActivityUtils;
import com.pelmetro.callfilter.util.DeviceUtils;
import com.pelmetro.callfilter.util.DisplayUtils;
import com.pelmetro.callfilter.util.PhoneNumberUtils;
import com.pelmetro.callfilter.view.widget.ListItemLayout;
import com.pelmetro.callfilter.widget.CallLogList;
import com.pelmetro.callfilter.widget.CallLogList.CallLogItem;
import com.pelmetro.callfilter.widget.ContactSaver;
import com.pelmetro.callfilter.widget.NumberInfoLoader;
import com.pelmetro.callfilter.widget.ReportCallDialog;
import com.pelmetro.callfilter.widget.analytics.Analytics;
import com.pelmetro.callfilter.widget.analytics.ClickTracker;
import com.pelmetro.callfilter.widget.bus.RxEventBus;
import com.pelmetro.callfilter.widget.bus.RxEventBusFactory;
import com.pelmetro.callfilter.widget.CallLogLoader;
import com.pelmetro.callfilter.widget.calllog.CallTimeFormatter;
import com.pelmetro.callfilter.widget.pref.PrefStore;
import com.tonicartos.superslim.LayoutManager;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CallLogPageFragment extends CallDefenderBaseFragment implements CallLogListener, CallLogList.CallLogView, CallLogList.CallLogRefreshListener {
    private static final String TAG = CallLogPageFragment.class.getSimpleName();

    /**
     * Holds the filter menu row. title starts as the all-calls label; applyFilter replaces it when
     * a filter is chosen, and bindFilterMenu writes it back into titleView.
     */
    private static final class CallMenuViewHolder extends RecyclerView.ViewHolder {
        String title;
        TextView titleView;
        ImageView iconView;


        public CallMenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.left_text);
            iconView = (ImageView) itemView.findViewById(R.id.right_image);
            title = itemView.getContext().getResources().getString(R.string.call_log_all);
        }
    }

    /**
     * Caches the child views of one call record row so onBindViewHolder can fill them without
     * repeated lookups.
     */
    private static final class CallLogViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView primaryText;
        TextView secondaryText;
        ImageView directionIcon;
        TextView timeText;
        ImageView callButton;
        TextView communityTagText;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.left_image);
            primaryText = (TextView) itemView.findViewById(R.id.first_line_text);
            secondaryText = (TextView) itemView.findViewById(R.id.second_line_text);
            directionIcon = (ImageView) itemView.findViewById(R.id.indicator);
            timeText = (TextView) itemView.findViewById(R.id.call_time);
            callButton = (ImageView) itemView.findViewById(R.id.call_icon);
            communityTagText = (TextView) itemView.findViewById(R.id.tv_community_tag);
        }
    }

    /**
     * Builds the guide banner text once, when the holder is created: title, newline, message, a
     * space and the know-more link, with each range styled by its own TextAppearanceSpan.
     */
    private static final class CallGuideViewHolder extends RecyclerView.ViewHolder {
        public CallGuideViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            TextView contentTextView = (TextView) itemView.findViewById(R.id.tv_message);
            String title = context.getString(R.string.call_log_guide_title);
            String message = context.getString(R.string.call_log_guide_message);
            String more = context.getString(R.string.call_log_guide_know_more);
            int titleLen = title.length(), msgLen = message.length();

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(title);
            builder.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.calllog_guide_title_style), 0, titleLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append("\n");
            builder.append(message);
            // The message span starts at titleLen, so it also covers the newline. Example: with a
            // 5-character title and a 10-character message, the title span is 0–5, the newline
            // sits at 5, the message span is 5–16, the space sits at 16 and the link span runs
            // from 17 to the end.
            builder.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.calllog_guide_msg_style), titleLen, titleLen + msgLen + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(" ");
            builder.append(more);
            // INCLUSIVE_INCLUSIVE lets the link style extend over any text later inserted at the
            // end of the builder.
            builder.setSpan(new TextAppearanceSpan(itemView.getContext(), R.style.calllog_guide_link_style), titleLen + msgLen + 2, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            contentTextView.setText(builder);
        }

    }

    /**
     * Adapter over a flat list of CallLogItem rows in which itemType and subType select the row
     * kind. It also owns the filter value that buildItems reads and the one-time guide flags, and
     * it inherits ad handling from StickySingleAdRecyclerViewAdapter.
     */
    protected static final class CallLogAdapter extends StickySingleAdRecyclerViewAdapter {

        /**
         * Each listener is created lazily, once, and then shared by every bound row. A row's
         * CallLogItem reaches the listener through the view tag.
         */
        private View.OnClickListener guideClickListener = null;
        private View.OnClickListener itemClickListener = null;
        private View.OnClickListener callButtonListener = null;
        private View.OnClickListener infoClickListener = null;
        private GuideDialog.GuideAdapter optionsDialogData = null;

        /**
         * Current rows in display order, replaced as a whole by updateItems. It is null until the
         * first update, and getItemCount then returns 0.
         */
        List<CallLogItem> items;
        /**
         * Selected filter: 0 all, 1 incoming, 2 outgoing, 3 missed, or -1 after the delete-all
         * entry is picked. buildItems treats any value of 0 or less as no filter.
         */
        int filterType = 0;
        /**
         * Held weakly so the adapter does not keep a destroyed fragment alive; every use checks
         * get() for null first.
         */
        WeakReference<CallLogPageFragment> fragmentRef;
        Locale currentLocale = Locale.getDefault();
        private CallTimeFormatter timeFormatter = null;
        private boolean showCallButton = true;
        /**
         * These formats are rebuilt in updateItems whenever the default locale differs from
         * currentLocale.
         */
        private SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        private SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        /**
         * True while a guide row has been inserted and not yet removed by dismissGuide. It also
         * moves the ad position from 1 to 2.
         */
        private boolean guidePending = false;
        /**
         * reloadEnabled decides whether updateItems adds the filter menu row and the ad row.
         * guideEnabled stays true until the guide is dismissed or the stored flag is found set.
         */
        private boolean reloadEnabled = true;
        private boolean guideEnabled = true;
        /**
         * Index of the filter menu row in items, or -1 until an update with reloadEnabled has run.
         * onAdLoaded inserts the ad right after this index.
         */
        private int separatorPosition = -1;

        public CallLogAdapter(CallLogPageFragment list) {
            super(list.getContext());
            this.fragmentRef = new WeakReference<>(list);
            timeFormatter = new CallTimeFormatter(list.getContext());
            // The guide is offered only if the stored flag has never been set.
            guideEnabled = !PrefStore.getInstance().getBoolean("prefCallLogGuideDisplayed");
        }

        /**
         * Drops the time formatter after the base release. Record rows bound afterwards skip
         * setting their time text, because binding checks the formatter for null.
         */
        @Override
        public void release() {
            super.release();
            timeFormatter = null;
        }

        /**
         * Passes the current time to the formatter on resume, so times formatted after that use
         * the new reference.
         */
        @Override
        public void resume() {
            super.resume();
            if (timeFormatter != null)
                timeFormatter.updateTime(System.currentTimeMillis());
        }

        public void updateShowCallButton(boolean show) {
            showCallButton = show;
        }

        public void setItemClickListener(View.OnClickListener listener) {
            itemClickListener = listener;
        }

        public void setReloadEnabled(boolean e) {
            reloadEnabled = e;
        }

        /**
         * Runs after a guide dialog closes. It stores the flag so the guide is not offered again,
         * and removes the banner only when the list has more than one row and the first row is the
         * guide. guidePending is cleared only when the list has more than one row.
         */
        public void dismissGuide() {
            if (guidePending) {
                PrefStore.getInstance().putBoolean("prefCallLogGuideDisplayed", true);
                guideEnabled = false;
                if (items != null && items.size() > 1) {
                    CallLogItem guide = items.get(0);
                    guidePending = false;
                    if (guide.itemType == 3 && guide.subType == 3) {
                        items.remove(0);
                        notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * Adds fixed rows in front of the loaded records, in this order: the guide banner while it
         * is enabled, the filter menu row (subType 0), then the ad row if an ad is already loaded.
         * offset tracks where the next fixed row goes. Example: with the guide and reload enabled,
         * an ad loaded and 5 records, the guide is at 0, the menu at 1 (separatorPosition 1), the
         * ad at 2 and the records at 3 to 7. The passed list itself is modified and kept as items.
         */
        public void updateItems(List<CallLogItem> updateItems) {
            // A null input becomes an empty list, so the fixed rows still appear when there are no
            // records.
            List<CallLogItem> added = updateItems == null? new ArrayList<CallLogItem>(): updateItems;

            int offset = 0;
            if (guideEnabled) {
                // Rechecks the stored flag, so a guide dismissed after construction is not added
                // again.
                if (PrefStore.getInstance().getBoolean("prefCallLogGuideDisplayed")) {
                    guideEnabled = false;
                    guidePending = false;
                } else {
                    CallLogItem guideItem = new CallLogItem();
                    guideItem.itemType = 3;
                    guideItem.subType = 3;
                    if (added.size() <= 0)
                        added.add(guideItem);
                    else
                        added.add(0, guideItem);
                    guidePending = true;
                    offset++;
                }
            }

            if (reloadEnabled) {
                CallLogItem separator = new CallLogItem();
                separator.itemType = 3;
                separator.subType = 0;
                if (added.size()<= 0)
                    added.add(separator);
                else
                    added.add(offset, separator);
                separatorPosition = offset;

                offset++;

                // If the ad arrives later, onAdLoaded inserts this row instead.
                if (isAdLoaded()) {
                    CallLogItem reloadBar = new CallLogItem();
                    reloadBar.itemType = 3;
                    reloadBar.subType = 10005;
                    added.add(offset, reloadBar);
                }
            }

            items = added;


            // The date formats are recreated only when the default locale has changed since the
            // last update.
            Locale now = Locale.getDefault();
            if (!now.equals(currentLocale)) {
                fullDateFormat = new SimpleDateFormat("yyyy/MM/dd", now);
                shortDateFormat = new SimpleDateFormat("MM/dd", now);
                timeFormat = new SimpleDateFormat("HH:mm", now);
                weekdayFormat = new SimpleDateFormat("EEE", now);
                currentLocale = now;
            }
        }

        /**
         * Returns null for an out-of-range index or while items is unset. getItemViewType maps
         * null to view type 2.
         */
        public CallLogItem getItem(int index) {
            if (index >= 0 && items != null && index < items.size())
                return items.get(index);
            return null;
        }

        public int getFilterType() {
            return filterType;
        }

        // View types: 0 filter menu, 1 call record, 2 separator, 3 guide banner, 10005 ad
        @Override
        public int getItemViewType(int position) {
            final CallLogItem item = getItem(position);
            // Defaults to 2 (separator layout) for a null item and for any itemType or subType not
            // matched below. itemType 2 is a call record; itemType 3 is a fixed row whose subType
            // picks the menu, guide or ad.
            int vt = 2;
            if (item != null) {
                switch (item.itemType) {
                    case 2:
                        vt = 1;
                        break;
                    case 3:
                        if (item.subType == 0)
                            vt = 0;
                        else if (item.subType == 3)
                            vt = 3;
                        else if (item.subType == 10005)
                            vt = 10005;
                        break;
                }
            }
            return vt;

        }

        /**
         * Inflates one layout per view type. Type 2 uses a plain anonymous holder because the
         * separator needs no binding.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            switch (viewType) {
                case 0:
                    final View menuView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_specific_calllog_menu, parent, false);
                    vh = new CallMenuViewHolder(menuView);
                    break;
                case 1:
                    final View complicateView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_specific_complicate_call_log, parent, false);
                    vh = new CallLogViewHolder(complicateView);
                    break;
                case 2:
                    final View separator = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_separator, parent, false);
                    vh = new RecyclerView.ViewHolder(separator) {};
                    break;
                case 3:
                    final View guide = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_specific_call_log_guide_layout, parent, false);
                    vh = new CallGuideViewHolder(guide);
                    break;
                case 10005:
                    vh = createAdViewHolder(parent);
                    break;
            }

            return vh;
        }

        /**
         * Binds each row by its view type; separator rows get nothing beyond onPreBind. Record
         * rows also start a number info lookup through NumberInfoLoader, and the fragment
         * refreshes the adapter when a NumberInfoFound event arrives.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onPreBind(holder, position);
            final CallLogItem item = getItem(position);
            if (item != null)
                switch (getItemViewType(position)) {
                    case 0:
                        bindFilterMenu(holder);
                        break;
                    case 3:
                        holder.itemView.setOnClickListener(getGuideClickListener());
                        break;
                    case 1:
                        if (fragmentRef.get() != null)
                            fragmentRef.get().getCallManager().load(item.numberInfo, item.number, item.e164);

                        // The item is stored as the tag of the row and of the call button, so the
                        // shared listeners can read it.
                        holder.itemView.setTag(item);

                        final CallLogViewHolder vh = (CallLogViewHolder) holder;

                        // subType 2 shows the private-number label and subType 3 is a contact. For
                        // every other row the name comes first, with the formatted number below,
                        // when a name exists; otherwise only the formatted E.164 number is shown.
                        if (item.subType == 2) {
                            vh.primaryText.setText(R.string.calldialog_private_number);
                            vh.secondaryText.setVisibility(View.GONE);
                        } else
                        if (item.subType == 3) {
                            if (TextUtils.isEmpty(item.name)) {
                                vh.primaryText.setText(PhoneNumberUtils.format(item.e164));
                                vh.secondaryText.setVisibility(View.GONE);
                            } else {
                                vh.primaryText.setText(item.name);
                                vh.secondaryText.setText(PhoneNumberUtils.format(item.e164));
                                vh.secondaryText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!TextUtils.isEmpty(item.name)) {
                                vh.primaryText.setText(item.name);
                                vh.secondaryText.setText(PhoneNumberUtils.format(item.e164));
                                vh.secondaryText.setVisibility(View.VISIBLE);
                            } else {
                                vh.primaryText.setText(PhoneNumberUtils.format(item.e164));
                                vh.secondaryText.setVisibility(View.GONE);
                            }
                        }

                        vh.communityTagText.setVisibility(hasCommunityTag(item.numberInfo) ? View.VISIBLE : View.GONE);

                        // Only the incoming, outgoing and missed platform call types set a
                        // direction icon.
                        switch (item.nativeType) {
                            case CallLog.Calls.INCOMING_TYPE:
                                vh.directionIcon.setImageResource(R.drawable.calllogs_incoming_icon);
                                break;
                            case CallLog.Calls.OUTGOING_TYPE:
                                vh.directionIcon.setImageResource(R.drawable.calllogs_outgiong_icon);
                                break;
                            case CallLog.Calls.MISSED_TYPE:
                                vh.directionIcon.setImageResource(R.drawable.calllogs_missed_icon);
                                break;
                        }

                        if (timeFormatter != null) {
                            vh.timeText.setText(timeFormatter.format(item.timestamp));
                        }


                        vh.avatarView.setImageResource(getIconResId(item, item.numberInfo));
                        vh.avatarView.setOnClickListener(getInfoClickListener());
                        // Private numbers get a disabled call button with the disabled icon. When
                        // showCallButton is false the button is made INVISIBLE, so it still keeps
                        // its layout space.
                        if (showCallButton) {
                            final int resId = item.subType != 2 ? R.drawable.icon_call : R.drawable.icon_call_disable;
                            vh.callButton.setImageResource(resId);
                            vh.callButton.setEnabled(item.subType != 2);
                            vh.callButton.setTag(item);
                            vh.callButton.setOnClickListener(getCallButtonListener());
                        } else {
                            vh.callButton.setVisibility(View.INVISIBLE);
                        }

                        holder.itemView.setOnClickListener(getItemClickListener());

                        break;
                    case 10005:
                        bindAdViewHolder(holder);
                        break;
                }

        }

        /**
         * Chooses the avatar: the unknown icon for private numbers, the contact icon for contacts,
         * otherwise the icon resource given by NumberInfo, or the no-internet icon when the item
         * has no NumberInfo.
         */
        private int getIconResId(CallLogItem log, NumberInfo info) {
            int rId;
            switch (log.subType) {
                case 2:
                    rId = R.drawable.icon_unknown;
                    break;

                case 3:
                    rId = R.drawable.ic_contact;
                    break;

                default:
                    if (info != null)
                        rId = info.getMetaphorId();
                    else
                        rId = R.drawable.ic_no_internet;
                    break;
            }
            return rId;
        }

        /**
         * A missing NumberInfo counts as untagged.
         */
        private boolean hasCommunityTag(NumberInfo info) {
            return info != null ? info.isCommunityTagged() : false;
        }

        /**
         * Avatar taps open the same guide dialog as the banner. Its dismissal also calls
         * dismissGuide, so tapping any avatar can remove the guide banner for good.
         */
        private View.OnClickListener getInfoClickListener() {
            if (infoClickListener == null)
                infoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracker.track(1, 0);
                        GuideDialog guideDialog = new GuideDialog(v.getContext());
                        guideDialog.setAdapter(getOptionsAdapter());
                        guideDialog.setOnDismissListener(getGuideDismissListener());
                        guideDialog.show();
                    }
                };
            return infoClickListener;
        }

        /**
         * A tap on the menu row opens an anchored popup listing all, incoming, outgoing and
         * missed, plus delete-all when the adapter holds more than one row. filterTypes runs
         * parallel to the labels, so the clicked popup position maps straight to a filter value. A
         * choice first updates the title and filterType through applyFilter. It then either asks
         * to delete everything (-1) or reloads at once with the new filter.
         */
        private void bindFilterMenu(RecyclerView.ViewHolder holder) {
            if (holder instanceof CallMenuViewHolder) {
                final CallMenuViewHolder vh = (CallMenuViewHolder) holder;
                ((ListItemLayout) vh.itemView).setDividerEnalbe(false);
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        if (context != null) {
                            Resources resources = context.getResources();
                            List<String> labels = new ArrayList<>();
                            // itemCount includes the fixed rows, not only call records.
                            int itemCount = getItemCount();
                            labels.add(resources.getString(R.string.call_log_all_in_menu));
                            labels.add(resources.getString(R.string.call_log_incoming));
                            labels.add(resources.getString(R.string.call_log_outgoing));
                            labels.add(resources.getString(R.string.call_log_missed));
                            final int[] filterTypes;
                            if (itemCount > 1) {
                                labels.add(resources.getString(R.string.call_log_delete_all));
                                // -1 asks to delete all call logs
                                filterTypes = new int[]{0, 1, 2, 3, -1};
                            } else {
                                filterTypes = new int[]{0, 1, 2, 3};
                            }
                            final ListPopupWindow popup = new ListPopupWindow(context);
                            popup.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.popup_dropdown_bg));
                            popup.setWidth(DisplayUtils.dpToPx(context, 250.0F));
                            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            popup.setAnchorView(v);
                            popup.setDropDownGravity(Gravity.TOP | Gravity.RIGHT);
                            popup.setAdapter(new ArrayAdapter<>(context, R.layout.menu_item_layout, R.id.title, labels));
                            popup.setModal(true);
                            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    applyFilter(vh, view.getContext(), filterTypes[position]);
                                    popup.dismiss();
                                    // filterType was just set by applyFilter, so this tests the
                                    // entry that was chosen.
                                    if (fragmentRef != null && fragmentRef.get() != null) {
                                        if (filterType == -1)
                                            fragmentRef.get().deleteAllCallLogs();
                                        else
                                            fragmentRef.get().scheduleReload(0L);
                                    }
                                }
                            });
                            popup.show();
                        }
                    }
                });
                vh.titleView.setText(vh.title);
            }
        }

        /**
         * Sets the menu title, sends the choice as an analytics label and stores the filter.
         * Delete-all (-1) shows the all-calls title, which matches buildItems treating -1 like 0.
         * An unlisted type keeps the old title and sends no event, but it is still stored.
         */
        private void applyFilter(final CallMenuViewHolder vh, Context context, int type) {
            String eventLabel = null;
            switch (type) {
                case -1:
                    vh.title = context.getString(R.string.call_log_all);
                    eventLabel = "deleteall";
                    break;
                case 0:
                    vh.title = context.getString(R.string.call_log_all);
                    eventLabel = "all";
                    break;
                case 1:
                    vh.title = context.getString(R.string.call_log_incoming);
                    eventLabel = "incoming";
                    break;
                case 2:
                    vh.title = context.getString(R.string.call_log_outgoing);
                    eventLabel = "outgoing";
                    break;
                case 3:
                    vh.title = context.getString(R.string.call_log_missed);
                    eventLabel = "miss";
                    break;
                default:
                    break;
            }
            if (eventLabel != null)
                Analytics.sendEvent("50_filterMenuClick", eventLabel);
            if (vh.titleView != null)
                vh.titleView.setText(vh.title);

            filterType = type;
        }

        @Override
        public int getItemCount() {
            return items == null? 0: items.size();
        }

        /**
         * Creates the GuideAdapter once and reuses it for every guide dialog.
         */
        private BaseAdapter getOptionsAdapter() {
            if (optionsDialogData == null)
                optionsDialogData = new GuideDialog.GuideAdapter();
            return optionsDialogData.getAdapter();
        }

        /**
         * Shared by the guide row; it differs from the avatar listener only in the analytics call
         * it makes.
         */
        private View.OnClickListener getGuideClickListener() {
            if (guideClickListener == null)
                guideClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.sendEvent("50_click_calllogGuideBanner", "itemSel");
                        GuideDialog guideDialog = new GuideDialog(v.getContext());
                        guideDialog.setAdapter(getOptionsAdapter());
                        guideDialog.setOnDismissListener(getGuideDismissListener());
                        guideDialog.show();
                    }
                };
            return guideClickListener;
        }

        /**
         * A new listener is made for each dialog. dismissGuide runs 150 ms after dismissal,
         * through a Handler bound to the looper of the thread that dismissed the dialog.
         */
        private DialogInterface.OnDismissListener getGuideDismissListener() {
            return new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissGuide();
                        }
                    }, 150);
                }
            };
        }

        /**
         * Dials the tagged item's raw number. Private-number rows are skipped here as well as
         * having a disabled button.
         */
        private View.OnClickListener getCallButtonListener() {
            if (callButtonListener == null)
                callButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof CallLogItem && v.getContext() != null) {
                            ClickTracker.track(0, 1);
                            CallLogItem item = (CallLogItem) v.getTag();
                            if (item.subType != 2) {
                                Analytics.sendEvent("50_CallBtnEvent", "50_inList");
                                PhoneNumberUtils.dial(v.getContext(), item.number);
                            }
                        }
                    }
                };
            return callButtonListener;
        }

        /**
         * Weakly cached report dialog. It is reused while still reachable and rebuilt from the
         * fragment's context after being collected; it is null when the fragment or its context is
         * gone.
         */
        WeakReference<ReportCallDialog> reportDialogRef = null;
        private ReportCallDialog getReportDialog() {
            if ((reportDialogRef == null || reportDialogRef.get() == null) && fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getContext() != null) {
                ReportCallDialog dialog = new ReportCallDialog(fragmentRef.get().getContext());
                reportDialogRef = new WeakReference<>(dialog);
            }
            return reportDialogRef != null ? reportDialogRef.get() : null;
        }

        /**
         * A row tap opens CallLogActionOptionDialog, with a menu that depends on the row kind.
         * Private numbers and contacts get delete and block. Other numbers get save-to-contact,
         * delete, block, report spam and report safe, plus a web search when
         * DeviceUtils.isSupported(). actionTypes runs parallel to the labels and icons, so the
         * dialog's actionId indexes into it. Example: on an other-number row, the fourth entry
         * gives actionId 3 and actionTypes[3] is REPORT_SPAM. A listener set through
         * setItemClickListener replaces this one.
         */
        private View.OnClickListener getItemClickListener() {
            if (itemClickListener == null)
                itemClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof CallLogItem) {
                            ClickTracker.track(2, 0);
                            final CallLogItem item = (CallLogItem) v.getTag();

                            final CallLogActionOptionDialog actionDialog = new CallLogActionOptionDialog(v.getContext());
                            actionDialog.setIcon(getIconResId(item, item.numberInfo));

                            final int[] actionTypes;
                            if (item.subType == 2) {
                                actionDialog.setTitle(v.getContext().getString(R.string.calldialog_private_number));
                                actionDialog.setSubtitle((String)null);
                                actionDialog.setLabels(
                                        new int[]{R.string.call_log_context_menu_delete,
                                                R.string.call_log_context_menu_block_private});
                                actionDialog.setIcons(
                                        new int[]{R.drawable.icon_s_delete,
                                                R.drawable.icon_s_block});
                                actionTypes = new int[]{ActionTypes.DELETE, ActionTypes.BLOCK_PRIVATE};
                            } else {
                                final String numberName = TextUtils.isEmpty(item.name) ?
                                        actionDialog.getContext().getString(R.string.unknown) : item.name;
                                final String numberPhone = item.subtitle;
                                actionDialog.setTitle(numberName);
                                actionDialog.setSubtitle(numberPhone);

                                if (item.subType == 3) {
                                    actionDialog.setLabels(
                                            new int[]{R.string.call_log_context_menu_delete,
                                                    R.string.call_log_context_menu_block});
                                    actionDialog.setIcons(
                                            new int[]{R.drawable.icon_s_delete,
                                                    R.drawable.icon_s_block});
                                    actionTypes = new int[]{ActionTypes.DELETE, ActionTypes.BLOCK};
                                } else {
                                    if (DeviceUtils.isSupported()) {
                                        actionDialog.setLabels(
                                                        new int[]{R.string.call_log_context_menu_save_to_contact,
                                                                R.string.call_log_context_menu_delete,
                                                                R.string.call_log_context_menu_block,
                                                                R.string.call_log_context_menu_report_spam,
                                                                R.string.call_log_context_menu_report_info,
                                                                R.string.call_log_context_menu_search_junkcall
                                                        });
                                        actionDialog.setIcons(
                                                new int[]{R.drawable.icon_s_add,
                                                        R.drawable.icon_s_delete, R.drawable.icon_s_block,
                                                        R.drawable.icon_s_report,
                                                        R.drawable.icon_s_not_report,
                                                        R.drawable.icon_s_view_info});

                                        actionTypes = new int[]{ActionTypes.ADD_CONTACT, ActionTypes.DELETE,
                                                ActionTypes.BLOCK, ActionTypes.REPORT_SPAM,
                                                ActionTypes.REPORT_SAFE, ActionTypes.BY_PASS_SEARCH
                                            };
                                    } else {
                                        actionDialog.setLabels(
                                                new int[]{R.string.call_log_context_menu_save_to_contact,
                                                        R.string.call_log_context_menu_delete,
                                                        R.string.call_log_context_menu_block,
                                                        R.string.call_log_context_menu_report_spam,
                                                        R.string.call_log_context_menu_report_info
                                                });
                                        actionDialog.setIcons(
                                                new int[]{R.drawable.icon_s_add,
                                                        R.drawable.icon_s_delete, R.drawable.icon_s_block,
                                                        R.drawable.icon_s_report,
                                                        R.drawable.icon_s_not_report});
                                        actionTypes = new int[]{ActionTypes.ADD_CONTACT, ActionTypes.DELETE,
                                                ActionTypes.BLOCK, ActionTypes.REPORT_SPAM,
                                                ActionTypes.REPORT_SAFE
                                            };
                                    }

                                    actionDialog.setIcon(getIconResId(item, item.numberInfo));


                                    // The report option's visibility follows the number's
                                    // community tag.
                                    actionDialog.setReportVisible(hasCommunityTag(item.numberInfo));
                                }
                            }

                            actionDialog.setActionListener(new ActionDialog.ActionDialogListener() {
                                @Override
                                public void onAction(int actionId) {
                                    // An actionId at or past the array length is ignored.
                                    if (actionTypes != null && actionId < actionTypes.length)
                                        switch (actionTypes[actionId]) {
                                            case ActionTypes.CALL: {
                                                Context dialogContext = actionDialog.getContext();
                                                if (dialogContext != null && item.subType != 2) {
                                                    Analytics.sendEvent("50_CallBtnEvent", "50_inMenu");
                                                    PhoneNumberUtils.dial(dialogContext, item.number);
                                                }
                                                break;
                                            }
                                            case ActionTypes.BLOCK:    // add to black list
                                                Analytics.sendEvent("50_block_in_calllog", "itemSel");
                                                // BLOCK_PRIVATE has the same value as BLOCK, so
                                                // private rows also land here. A positive
                                                // RealmHelper.getBlockError result is shown as a
                                                // toast string resource and ends the action.
                                                // Otherwise, a number that is not private and not
                                                // empty is confirmed and then added through
                                                // addBlackList; on success the item is saved with
                                                // ContactSaver. Private or empty numbers instead
                                                // open SingleFragmentActivity with code 13.
                                                if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().realm2 != null) {
                                                    int blockError = RealmHelper.getBlockError(item.number);
                                                    if (blockError > 0) {
                                                        Toast.makeText(actionDialog.getContext(), blockError, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        if (item.subType != 2 && !TextUtils.isEmpty(item.number)) {
                                                            final WarningDialog warningDialog = new WarningDialog(fragmentRef.get().getContext());
                                                            warningDialog.setMessage(R.string.dialog_add_to_black_list_confirm_msg);
                                                            warningDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                                    if (fragmentRef!=null && fragmentRef.get() != null && fragmentRef.get().realm2 != null) {
                                                                        RealmHelper.addBlackList(-1, item.name, item.number, new Realm.Transaction.OnSuccess() {
                                                                            @Override
                                                                            public void onSuccess() {
                                                                                Toast.makeText(warningDialog.getContext(), R.string.toast_add_to_black_list_success, Toast.LENGTH_SHORT).show();

                                                                                if (warningDialog.getContext() != null)
                                                                                    ContactSaver.getInstance().save(warningDialog.getContext().getApplicationContext(), item, ContactSaver.ContactSource.CallLog);
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });
                                                            warningDialog.show();
                                                        } else {
                                                            if (fragmentRef.get().getContext() != null)
                                                                SingleFragmentActivity.start(fragmentRef.get().getContext(), 13);
                                                        }
                                                    }
                                                }
                                                break;
                                            case ActionTypes.DELETE:
                                                // Deletion is confirmed first.
                                                // RealmHelper.deleteCallLog receives the record id
                                                // and the fragment's shared success listener, which
                                                // shows a toast and reloads.
                                                if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().realm2 != null) {
                                                    Analytics.sendEvent("50_delele_in_calllog", "itemSel");
                                                    WarningDialog deleteWarning = new WarningDialog(fragmentRef.get().getContext());
                                                    deleteWarning.setMessage(R.string.dialog_delete_histroy_confirm_msg);
                                                    deleteWarning.setOnConfirmListener(new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            if (fragmentRef!=null &&
                                                                    fragmentRef.get() != null && fragmentRef.get().realm2 != null) {
                                                                RealmHelper.deleteCallLog(item.id, fragmentRef.get().getDeleteSuccessListener());
                                                            }
                                                        }
                                                    });
                                                    deleteWarning.show();
                                                }
                                                break;
                                            case ActionTypes.ADD_CONTACT:
                                                Analytics.sendEvent("50_add_contact_in_calllog", "itemSel");
                                                // Opens the platform contact editor prefilled with
                                                // the number and, if known, the name. Setting
                                                // pendingReload makes the next onStart call
                                                // requestLoad(true) instead of loadIfNeeded.
                                                Intent intent = new Intent(Intent.ACTION_INSERT);
                                                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, item.number);
                                                if (!TextUtils.isEmpty(item.name))
                                                    intent.putExtra(ContactsContract.Intents.Insert.NAME, item.name);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                actionDialog.getContext().startActivity(intent);
                                                if (fragmentRef.get() != null)
                                                    fragmentRef.get().pendingReload = true;
                                                break;
                                            case ActionTypes.REPORT_SPAM: {
                                                Analytics.sendEvent("50_report_spam_in_calllog", "itemSel");
                                                // Reports spam with the raw and E.164 numbers, an
                                                // empty third argument, the number info's user tag
                                                // or null, and a report type derived from the native
                                                // call type. On success, the E.164 number and
                                                // duration are saved through ContactSaver.
                                                final ReportCallDialog reportDialog = getReportDialog();
                                                if (reportDialog != null)
                                                    reportDialog.report(item.number, item.e164, "",
                                                            item.numberInfo == null ? null : item.numberInfo.realmGet$userTag(),
                                                            ReportCallParcel.fromNativeType(item.nativeType),
                                                            new ReportCallDialog.OnReportResultListener() {
                                                                @Override
                                                                public void onResult(boolean success) {
                                                                    if (success && context != null)
                                                                        ContactSaver.getInstance().save(
                                                                                context.getApplicationContext(),
                                                                                item.e164, item.duration, ContactSaver.ContactSource.CallLog);
                                                                }
                                                            });
                                                break;
                                            }
                                            case ActionTypes.REPORT_SAFE:
                                                Analytics.sendEvent("50_report_nonspam_in_calllog", "itemSel");
                                                // Report-safe passes the NumberInfo itself to the
                                                // dialog, so without loaded number info the tap only
                                                // sends the analytics event.
                                                if (item.numberInfo != null) {
                                                    final ReportCallDialog reportDialog = getReportDialog();
                                                    if (reportDialog != null)
                                                        reportDialog.report(item.numberInfo,
                                                                ReportCallParcel.fromNativeType(item.nativeType),
                                                                new ReportCallDialog.OnReportResultListener() {
                                                                    @Override
                                                                    public void onResult(boolean success) {
                                                                        if (success && context != null)
                                                                            ContactSaver.getInstance().save(
                                                                                    context.getApplicationContext(),
                                                                                    item.numberInfo.realmGet$e164(),
                                                                                    item.duration, ContactSaver.ContactSource.CallLog);
                                                                    }
                                                                });
                                                }
                                                break;
                                            case ActionTypes.BY_PASS_SEARCH:
                                                // Opens a web search page for the raw number through
                                                // ActivityUtils.openUrl.
                                                if (context != null)
                                                    ActivityUtils.openUrl(context, "https://hkjunkcall.com/?ft=" + item.number, true, true, false);
                                                break;
                                            default:
                                                break;
                                        }
                                }
                            });

                            actionDialog.show();
                        }
                    }
                };
            return itemClickListener;
        }

        /**
         * Action codes held in the actionTypes arrays. BLOCK_PRIVATE shares the value 1 with
         * BLOCK, so the switch handles both in the BLOCK case.
         */
        private static final class ActionTypes {
            static final int CALL = 0;
            static final int BLOCK = 1;
            static final int BLOCK_PRIVATE = 1;
            static final int ADD_CONTACT = 2;
            static final int DELETE = 3;
            static final int REPORT_SPAM = 4;
            static final int REPORT_SAFE = 5;
            static final int BY_PASS_SEARCH = 6;
        }

        /**
         * The ad sits right after the filter menu row: at index 2 while the guide occupies row 0,
         * otherwise at 1.
         */
        @Override
        public int getAdPosition() {
            return guidePending ? 2 : 1;
        }

        /**
         * Inserts the ad row after the menu row when an ad arrives after the rows were built,
         * unless an ad row is already there. Example: with the guide shown, separatorPosition is
         * 1, the ad goes to index 2, and getAdPosition also returns 2, so the insertion notice
         * matches the list change.
         */
        @Override
        public void onAdLoaded() {
            if (items == null || separatorPosition<0)
                return;

            if (getItemViewType(separatorPosition+1) != 10005) {
                CallLogItem reload = new CallLogItem();
                reload.itemType = 3;
                reload.subType = 10005;
                items.add(separatorPosition+1, reload);
                notifyItemInserted(getAdPosition());
            }
        }
    }

    /**
     * presenter is the CallLogList created with this fragment as its view. emptyView is inflated
     * from a ViewStub the first time a message is shown.
     */
    private CallLogList presenter = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private TextView emptyView = null;

    /**
     * realm2 is taken from the hosting activity when it provides one. The block and delete actions
     * run only while realm2 is non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof RealmHelper.RealmProvider)
            realm2 = ((RealmHelper.RealmProvider) getActivity()).getRealm();

        presenter = new CallLogList(this);

    }

    /**
     * View-bound objects are released here, so the next onCreateView builds a new adapter and
     * scroll listener. recyclerView is cleared only when a scroll listener was registered; once it
     * is null, scheduleReload and buildItems do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
            recyclerView = null;
        }

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * Releases the loader and presenter and drops the activity's Realm reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        realm2 = null;

        if (callLogLoader != null) {
            callLogLoader.release();
            callLogLoader = null;
        }

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * The observer and subscriptions are set up in onStart and detached in onStop.
     * deleteSuccessListener is created once, by getDeleteSuccessListener.
     */
    private ContentObserver callLogObserver = null;
    private Action1<Object> eventListener = null;
    private Subscription nativeLogSubscription = null;
    private Subscription numberInfoSubscription = null;
    private Realm realm2 = null;
    private Realm.Transaction.OnSuccess deleteSuccessListener = null;
    private CallLogLoader callLogLoader = null;
    protected CallLogAdapter adapter = null;

    private ActivityCallback activityCallback = null;
    private RecyclerView.OnScrollListener scrollListener = null;

    /**
     * Scroll-to-top hint calls reach the activity only if it implements ActivityCallback;
     * otherwise the hint logic is skipped.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActivityCallback)
            activityCallback = (ActivityCallback)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * pendingReload asks the next onStart for a forced load. started limits reloads from Realm
     * change listeners to the time between onStart and onStop.
     */
    private boolean pendingReload = false;
    private boolean started = false;
    protected RecyclerView recyclerView = null;


    /**
     * Subclasses can supply another layout, which must still contain recycker_view_container. The
     * swipe layout and the empty-view stub are checked for null, so they are optional.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_recycler_with_swipe_refresh_layout;
    }

    /**
     * Creates a new adapter, LayoutManager and default animator each time a view is built. The
     * scroll listener is added only if none exists yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View root = inflater.inflate(getLayoutResId(), container, false);

        adapter = new CallLogAdapter(this);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycker_view_container);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Once scrolling settles, and only until the hint flag is stored: if the
                    // layout manager's b() value is above 12, the flag is stored and the hint
                    // shown; if it is 0, the hint is hidden. After the flag is set, this listener
                    // does nothing.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                            activityCallback != null) {
                        if (!PrefStore.getInstance().getBoolean("prefTabHintDisplayed")) {
                            int pos = ((LayoutManager) recyclerView.getLayoutManager()).b();
                            if (pos > 12) {
                                PrefStore.getInstance().putBoolean("prefTabHintDisplayed", true);
                                activityCallback.showScrollToTopHint(R.string.main_page_tab_scroll_to_top_hint);
                            } else if (pos == 0) {
                                activityCallback.hideScrollToTopHint();
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh cancels any pending stop of the spinner and forces a load. The
            // spinner stops in onItemsLoaded through stopRefreshing.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.removeCallbacks(stopRefreshTask);

                    if (callLogLoader != null)
                        callLogLoader.requestLoad(true);
                }
            });
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A loading message shows until the first onItemsLoaded replaces or hides it.
        showEmptyMessage(true, R.string.loading);
    }

    /**
     * Does nothing without an activity or a view. On first show the empty view is inflated from
     * its ViewStub; if the layout has no stub, nothing is shown. Hiding applies only once the view
     * exists.
     */
    private void showEmptyMessage(boolean show, int msgResId) {
        if (getActivity() != null && getView() != null) {
            if (show) {
                if (emptyView == null) {
                    ViewStub emptyViewStub = (ViewStub) getView().findViewById(R.id.empty_view_stub);
                    if (emptyViewStub != null)
                        emptyView = (TextView) emptyViewStub.inflate();
                    else
                        return;
                }

                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                emptyView.setText(msgResId);
            } else {
                if (emptyView != null && emptyView.getVisibility() != View.GONE)
                    emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared success callback for single-record deletes: it shows a toast and reloads at once.
     */
    private Realm.Transaction.OnSuccess getDeleteSuccessListener() {
        if (deleteSuccessListener == null)
            deleteSuccessListener = new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    Toast.makeText(getContext(), R.string.toast_delete_number_success, Toast.LENGTH_SHORT).show();
                    scheduleReload(0);
                }
            };

        return deleteSuccessListener;
    }

    /**
     * RecyclerView throws if notified while it is computing a layout. So a full refresh runs only
     * when no layout is being computed and scrolling is idle; otherwise it retries every 300 ms
     * through notifyTask until both hold. Removing notifyTask first keeps at most one retry
     * pending.
     */
    private void refreshAdapter() {
        if (recyclerView != null && adapter != null) {
            recyclerView.removeCallbacks(notifyTask);
            if (!recyclerView.isComputingLayout() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                adapter.notifyDataSetChanged();
            else
                recyclerView.postDelayed(notifyTask, 300);
        }
    }


    /**
     * Created lazily by scheduleReload and reused for every reload post.
     */
    private Runnable scheduledReloadTask = null;

    /**
     * Sets started, starts number info lookups and posts an immediate reload. The shared
     * CallLogLoader is then started. The first start requests a normal load; later starts force a
     * load after an add-contact action and otherwise call loadIfNeeded. Observers and bus
     * subscriptions are attached last, and onStop detaches the same set.
     */
    @Override
    public void onStart() {
        super.onStart();

        started = true;

        getCallManager().start();
        scheduleReload(0);

        if (callLogLoader == null) {
            callLogLoader = CallLogLoader.getInstance();
            callLogLoader.start();
            callLogLoader.requestLoad(false);
        } else {
            callLogLoader.start();
            if (pendingReload)
                callLogLoader.requestLoad(true);
            else
                callLogLoader.loadIfNeeded();
        }

        pendingReload = false;

        if (callLogObserver == null) {
            // Created once and reused. Because its Handler is made on this thread, onChange runs
            // here; a change to the call log or contacts URI forces a load while the loader
            // exists.
            callLogObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    if ((android.provider.CallLog.Calls.CONTENT_URI.equals(uri) ||
                            ContactsContract.Contacts.CONTENT_URI.equals(uri)) &&
                            callLogLoader != null) {
                        callLogLoader.requestLoad(true);
                    }
                }
            };
        }

        if (adapter != null)
            adapter.resume();

        // Old subscriptions are dropped before subscribing again, so repeated starts do not stack
        // listeners.
        if (nativeLogSubscription != null)
            nativeLogSubscription.unsubscribe();

        if (numberInfoSubscription != null)
            numberInfoSubscription.unsubscribe();

        // One listener serves both topics. Merged native logs schedule a reload after 300 ms,
        // while found number info only redraws the existing rows.
        if (eventListener == null)
            eventListener = new Action1<Object>() {
                @Override
                public void call(Object item) {
                    if (item.equals("NativeLogMerged")) {
                        scheduleReload(300);
                    } else if (item.equals("NumberInfoFound")) {
                        refreshAdapter();
                    }
                }
            };

        // Both subscriptions deliver their events on the Android main thread.
        nativeLogSubscription = ((RxEventBus) RxEventBusFactory.create(RxEventBusFactory.Type.Debounce))
                .subscribe("NativeLogMerged",
                        eventListener, AndroidSchedulers.mainThread());

        numberInfoSubscription = ((RxEventBus) RxEventBusFactory.create(RxEventBusFactory.Type.Debounce))
                .subscribe("NumberInfoFound",
                        eventListener, AndroidSchedulers.mainThread());

        // Registered with notifyForDescendants set to true, and unregistered in onStop.
        getActivity().getContentResolver().registerContentObserver(android.provider.CallLog.Calls.CONTENT_URI, true, callLogObserver);
        getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, callLogObserver);
    }

    /**
     * Undoes onStart. It clears started so Realm change listeners stop scheduling reloads,
     * unregisters the observer, drops both subscriptions, stops the loader and pauses the adapter.
     * The loader and observer objects are kept for the next onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        started = false;
        if (callLogObserver != null)
            getActivity().getContentResolver().unregisterContentObserver(callLogObserver);
        if (nativeLogSubscription != null) {
            nativeLogSubscription.unsubscribe();
            nativeLogSubscription = null;
        }

        if (numberInfoSubscription != null) {
            numberInfoSubscription.unsubscribe();
            numberInfoSubscription = null;
        }

        if (callLogLoader != null) {
            callLogLoader.stop();
        }

        if (adapter != null)
            adapter.pause();
    }

    /**
     * After confirmation, sets deleted = 1 on every record whose deleted value is 0 or less. This
     * runs on a new thread, with a Realm opened there and closed in finally, since Realm instances
     * stay on the thread that opened them. Records are flagged rather than removed, so the deleted
     * < 1 condition in queryCallLogs hides them. On success, back on the main thread, the filter
     * returns to all and the list reloads, provided the view exists and reloadEnabled is true.
     */
    private void deleteAllCallLogs() {
        if (getContext() != null) {
            final WarningDialog warningDialog = new WarningDialog(getContext());
            warningDialog.setMessage(R.string.call_log_delete_all_warning_msg);
            warningDialog.setConfirmText(R.string.call_log_delete_all_confirm_btn);
            warningDialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Single.fromCallable(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            final Realm realm = RealmHelper.getRealm();
                            // A null realm throws, so the Single ends in onError and no reload
                            // follows.
                            if (realm == null) {
                                com.a.a.f_2.a(3, "CallLogPageFragment", "[asyncDeleteAllCallLog] null realm object");
                                throw new Exception();
                            }
                            try {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm r) {
                                        RealmResults<CallLogRecord> results = r.where(CallLogRecord.class).lessThanOrEqualTo("deleted", 0).findAll();
                                        for (CallLogRecord info : results) {
                                            info.realmSet$deleted(1);
                                        }
                                    }
                                });
                            } finally {
                                realm.close();
                            }
                            return null;
                        }
                    }).subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleSubscriber<Object>() {
                                @Override
                                public void onSuccess(Object value) {
                                    if (recyclerView != null && adapter != null && adapter.reloadEnabled) {
                                        adapter.filterType = 0;
                                        scheduleReload(0);
                                    }
                                }

                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                }
            });
            warningDialog.show();
        }
    }

    /**
     * Posts the reload task on the RecyclerView, so it does nothing while no view exists. The same
     * Runnable is reused, and run() first removes its other pending posts, so several requests
     * collapse into the earliest one. Example: scheduleReload(300) followed by scheduleReload(0)
     * runs one load almost at once and cancels the 300 ms post.
     */
    private void scheduleReload(long delay) {
        if (recyclerView != null) {
            if (scheduledReloadTask == null) {
                scheduledReloadTask = new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null)
                            recyclerView.removeCallbacks(scheduledReloadTask);

                        if (presenter != null)
                            presenter.load(CallLogPageFragment.this);
                    }
                };
                recyclerView.postDelayed(scheduledReloadTask, delay);
            } else {
                recyclerView.postDelayed(scheduledReloadTask, delay);
            }
        }
    }

    /**
     * Returns records with deleted below 1, newest first by ts. Subclasses can override it to
     * change the query.
     */
    protected RealmResults<CallLogRecord> queryCallLogs(Realm realm) {
        return realm.where(CallLogRecord.class)
                .lessThan("deleted", 1)
                .findAllSorted("ts", Sort.DESCENDING);
    }

    /**
     * When a subclass returns true, buildItems keeps only the first record per E.164 number, which
     * is the newest under the default sort.
     */
    protected boolean isDedupeEnabled() {
        return false;
    }


    /**
     * Converts Realm records into CallLogItem rows, and returns an empty list when no view or
     * adapter exists. It reads the adapter's filter, queries through queryCallLogs on the given
     * Realm and applies the filters below. Synchronized on the fragment, so concurrent builds run
     * one at a time.
     */
    @Override
    public synchronized List<CallLogItem> buildItems(Realm any) {
        final ArrayList<CallLogItem> callTmpCallLogList = new ArrayList<>();
        if (recyclerView != null && adapter != null) {
            final int filterType = adapter.getFilterType();
            final RealmResults<CallLogRecord> results = queryCallLogs(any);
            // Each build adds its own listener on its own results, so later writes schedule a
            // reload 300 ms out while the fragment is started.
            results.addChangeListener(new RealmChangeListener() {
                @Override
                public void onChange(Object element) {
                    onResultsChanged((RealmResults<CallLogRecord>) element);
                }

                public void onResultsChanged(RealmResults<CallLogRecord> element) {
                    if (started) {
                        scheduleReload(300);
                    }
                }
            });


            if (results.isValid()) {
                CallLogItem newItem;
                int type;
                // Filters 1, 2 and 3 map to the matching platform call type. For 0 or -1 the
                // default value is never compared, because the test below accepts every type when
                // filterType is 0 or less.
                switch (filterType) {
                    case 1:
                        type = CallLog.Calls.INCOMING_TYPE;
                        break;
                    case 2:
                        type = CallLog.Calls.OUTGOING_TYPE;
                        break;
                    case 3:
                        type = CallLog.Calls.MISSED_TYPE;
                        break;
                    default:
                        type = CallLog.Calls.INCOMING_TYPE;
                        break;
                }



                if (results.size() > 0) {
                    final List<String> tmpPhoneNumber = isDedupeEnabled() ? new ArrayList<String>() : null;
                    for (CallLogRecord nativeLog : results) {
                        // A record is listed only if its block_type is above 100, equal to -1 or
                        // equal to 1, and its native type passes CallLogLoader.isSupportedType.
                        if (nativeLog.realmGet$block_type() > 100 ||
                                nativeLog.realmGet$block_type() == -1 ||
                                nativeLog.realmGet$block_type() == 1) {
                            if (CallLogLoader.isSupportedType(nativeLog.realmGet$native_type()) &&
                                    (filterType <= 0 || type == nativeLog.realmGet$native_type())) {
                                if (tmpPhoneNumber == null || !tmpPhoneNumber.contains(nativeLog.realmGet$e164())) {
                                    if (tmpPhoneNumber != null)
                                        tmpPhoneNumber.add(nativeLog.realmGet$e164());

                                    newItem = new CallLogItem();
                                    newItem.number = nativeLog.realmGet$number();
                                    // A number matching the CALL number type becomes subType 2 and
                                    // is shown as private. Otherwise a contact id above 0 gives
                                    // subType 3, and every other record keeps the default subType.
                                    if (PhoneNumberUtils.matchesType(newItem.number, PhoneNumberUtils.NumberType.CALL)) {
                                        newItem.subType = 2;
                                    } else if (nativeLog.realmGet$contact_id() > 0) {
                                        newItem.subType = 3;
                                    }

                                    // Starts a number info lookup for each record as it is built.
                                    getCallManager().load(nativeLog.realmGet$numberInfo(),
                                            nativeLog.realmGet$number(),
                                            nativeLog.realmGet$e164());
                                    newItem.name = nativeLog.getDisplayName(true);
                                    newItem.timestamp = nativeLog.realmGet$ts();

                                    newItem.nativeType = nativeLog.realmGet$native_type();
                                    newItem.id = nativeLog.realmGet$id();
                                    newItem.e164 = nativeLog.realmGet$e164();
                                    // Integer division by 1000 drops the remainder: 65400 becomes
                                    // 65.
                                    newItem.duration = nativeLog.realmGet$duration() / 1000L;
                                    newItem.numberInfo = NumberInfo.clone(nativeLog.realmGet$numberInfo());

                                    callTmpCallLogList.add(newItem);
                                }
                            }
                        }
                    }

                }
            }
        }
        return callTmpCallLogList;
    }

    /**
     * Retry hook for refreshAdapter.
     */
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            refreshAdapter();
        }
    };

    /**
     * Stops the swipe spinner through the same task that onRefresh cancels.
     */
    private void stopRefreshing(boolean disableEmptyMessage) {
        if (swipeRefreshLayout != null)
            stopRefreshTask.run();
    }


    private Runnable stopRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Applies a finished load only while the fragment is not being removed or detached and still
     * has its list and adapter. The empty message is decided from the record list before the fixed
     * rows are added, so it can show while the menu row stays visible.
     */
    @Override
    public void onItemsLoaded(List<CallLogItem> datalist) {
        if (!isRemoving() && !isDetached() && recyclerView != null && adapter != null) {
            if (datalist.size() <= 0)
                showEmptyMessage(true, R.string.call_log_empty_msg);
            else
                showEmptyMessage(false, R.string.call_log_empty_msg);

            adapter.updateItems(datalist);
            stopRefreshing(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared NumberInfoLoader instance used for the per-number lookups.
     */
    private NumberInfoLoader getCallManager() {
        return NumberInfoLoader.getInstance();
    }

    /**
     * Runs when the already-selected tab is selected again. If the layout manager's d() value is
     * above 20, the list first jumps to position 15, so the smooth scroll to the top that follows
     * covers a short distance. The scroll-to-top hint is then hidden.
     */
    @Override
    public void scrollToTopIfNeeded(int selectedPosition, int currentPosition) {
        if (selectedPosition == currentPosition) {
            if (activityCallback != null && recyclerView != null && recyclerView.getChildCount() > 0) {
                if (((LayoutManager) recyclerView.getLayoutManager()).d() > 20)
                    recyclerView.scrollToPosition(15);
                recyclerView.smoothScrollToPosition(0);
                activityCallback.hideScrollToTopHint();
            }
        }

    }
}
