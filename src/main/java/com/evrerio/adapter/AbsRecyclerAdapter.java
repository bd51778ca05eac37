/*
 * Wraps a subclass's list in a RecyclerView adapter that can hold one extra ad row at adPosition,
 * where -999 means there is no ad. getItemCount, getItemViewType and onBindViewHolder turn adapter
 * positions into list positions by shifting every row below the ad up by one. They pass the list
 * work to the abstract wrap methods. Subclasses report data changes through the wrapNotify
 * methods, which turn list positions into adapter positions, keep adPosition on the ad row and
 * report each shift to the listener taken from the ad request. The ad row exists only after
 * setAdPosition gives adPosition a value other than -999.
 */
package com.evrerio.adapter;

import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixInReadAd;
import com.evrerio.view.ViewCandidate;

import pelvarix.LogUtil;
import pelvarix.ResourceUtil;

public abstract class AbsRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = "PelvarixInReadAd.AbsRecyclerAdapter";
    /**
     * The negative value keeps the ad type apart from the positive header, normal and footer types
     * that getWrapItemViewType returns.
     */
    protected static final int TYPE_AD = -9999;
    protected static final int TYPE_HEADER = 1;
    protected static final int TYPE_NORMAL = 2;
    protected static final int TYPE_FOOTER = 3;
    /**
     * Adapter position of the ad row, with -999 meaning no ad row; every method checks for -999
     * before doing position arithmetic.
     */
    private int adPosition = -999;
    private PelvarixAdRequest.AdPositionMovedListener adPositionMovedListener = null;
    private PelvarixInReadAd.AdapterViewListener viewCreatedListener = null;

    public final void setAdPosition(PelvarixAdRequest pelvarixAdRequest) {
        adPosition = pelvarixAdRequest.getAdPosition();
        LogUtil.info(TAG, "setAdPosition(" + adPosition + ") invoked!!");
        // Any other negative request becomes the first row, so -3 gives 0, while -999 is kept as
        // "no ad".
        if (adPosition < 0 && adPosition != -999) //Not -999, then will set 0.
            adPosition = 0;
        adPositionMovedListener = pelvarixAdRequest.getAdPositionMovedListener();
        // getItemCount already counts the ad row at this point, so the clamp puts the ad after the
        // last list item: with 5 list items and a request for 10, getItemCount is 6 and adPosition
        // becomes 5.
        if (adPosition >= getItemCount()) {
            adPosition = getItemCount() - 1;
        }
        // Must run after adPosition is set so the RecyclerView sees the extra row that
        // getItemCount now reports; the -999 marker adds no row.
        if (adPosition != -999)
            notifyItemInserted(adPosition);
    }

    public final void setViewCreatedListener(PelvarixInReadAd.AdapterViewListener viewCreatedListener) {
        this.viewCreatedListener = viewCreatedListener;
        LogUtil.debug(TAG, "setViewCreatedListener.adPosition : " + adPosition);
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The ad row is inflated with a height of 1 pixel and a transparent background, and the
     * listener gets the view before it is wrapped. With no context the TYPE_AD case falls through
     * to onWrapViewHolder. The cast to VH is unchecked, so subclasses receive AdViewHolder
     * instances for ad rows.
     */
    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtil.debug(TAG, "onCreateViewHolder(" + viewType + ") invoked!!");
        switch (viewType) {
            case TYPE_AD:
                if (parent.getContext() != null) {
                    final ViewCandidate adView = (ViewCandidate) LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getIdentifier(parent.getContext(), "layout", "vpon_inread_ad_container"), parent, false);
                    adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    adView.setBackgroundColor(Color.TRANSPARENT);
                    if (viewCreatedListener != null) {
                        viewCreatedListener.noticeViewCreated(adView);
                    }
                    return (VH) new AdViewHolder(adView);
                }
            default:
                return onWrapViewHolder(parent, viewType);
        }
    }

    protected abstract VH onWrapViewHolder(ViewGroup parent, int viewType);

    /**
     * Maps adapter position to list position: with adPosition 3, position 2 binds item 2, position
     * 5 binds item 4, and position 3, the ad, binds nothing.
     */
    @Override
    public final void onBindViewHolder(VH holder, int position) {
        LogUtil.debug(TAG, "onBindViewHolder(" + position + ") invoked!!");
        if (position < adPosition || adPosition == -999) {
            bindWrapViewHolder(holder, position);
        } else if (position > adPosition) {
            bindWrapViewHolder(holder, position - 1);
        } else {
            //It's ad, we don't need to do anything...
        }
    }

    abstract protected void bindWrapViewHolder(VH holder, int position);

    @Override
    public final int getItemViewType(int position) {
        // Rows below the ad shift up by one, as in onBindViewHolder, so getWrapItemViewType gets
        // the position in the subclass's list.
        if (adPosition == position)
            return TYPE_AD;
        else if (adPosition != -999 && position > adPosition)
            return getWrapItemViewType(position - 1);
        else
            return getWrapItemViewType(position);
    }

    /**
     * By default every list row is TYPE_NORMAL; subclasses override this to give header or footer
     * types by list position.
     */
    protected int getWrapItemViewType(int position) {
        return TYPE_NORMAL;
    }

    /**
     * One more than the subclass count whenever an ad position is set.
     */
    @Override
    public final int getItemCount() {
        if (adPosition != -999) {
            return getWrapItemCount() + 1;
        } else {
            return getWrapItemCount();
        }
    }

    abstract protected int getWrapItemCount();

    /**
     * Takes a list position. If the ad lies below the removed item it moves up one: with the ad at
     * 4, removing item 1 notifies position 1 and the ad becomes 3. Otherwise the item sits one
     * past its list position, so position + 1 is notified.
     */
    public final void wrapNotifyItemRemoved(int position) {
        if (adPosition == -999) {
            notifyItemRemoved(position);
        } else if (adPosition > position) {
            notifyItemRemoved(position);
            adPosition = adPosition - 1;
            notifyAdPositionChanged(adPosition);
        } else {
            notifyItemRemoved(position + 1);
        }
    }

    /**
     * A change never moves the ad, so only the list-to-adapter shift is applied.
     */
    public final void wrapNotifyItemChanged(int position) {
        if (adPosition == -999) {
            notifyItemChanged(position);
        } else if (adPosition > position) {
            notifyItemChanged(position);
        } else {
            notifyItemChanged(position + 1);
        }
    }

    /**
     * A range wholly above the ad is passed through and moves the ad up by itemCount. A range
     * reaching the ad is split around it: with the ad at 5, start 3 and count 4 notify (3, 2) then
     * (4, 2), and the ad ends at 3. The listener is told the result even when it has not changed.
     */
    public final void wrapNotifyItemRangeRemoved(int positionStart, int itemCount) {
        if (adPosition == -999) {
            notifyItemRangeRemoved(positionStart, itemCount);
        } else {
            int finalAdPosition = adPosition;
            if (positionStart < adPosition) {
                int newPositionEnd = positionStart + itemCount;
                if (newPositionEnd < adPosition) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                    finalAdPosition = adPosition - itemCount;
                } else {
                    notifyItemRangeRemoved(positionStart, adPosition - positionStart);
                    // The ad now sits at positionStart; the rest of the range follows it.
                    notifyItemRangeRemoved(positionStart + 1, newPositionEnd - adPosition);
                    finalAdPosition = adPosition - (adPosition - positionStart);
                }
            } else {
                //接在後面, 向後挪一位來通知
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }
            adPosition = finalAdPosition;
            notifyAdPositionChanged(adPosition);
        }
    }

    /**
     * Splits ranges as removal does, but the ad always moves down by itemCount when the range
     * starts above it: with the ad at 5, start 3 and count 4 notify (3, 2) then (5, 2), and the ad
     * ends at 9.
     */
    public final void wrapNotifyItemRangeInserted(int positionStart, int itemCount) {
        if (adPosition == -999) {
            notifyItemRangeInserted(positionStart, itemCount);
        } else {
            int finalAdPosition = adPosition;
            if (positionStart < adPosition) {
                int newPositionEnd = positionStart + itemCount;
                if (newPositionEnd < adPosition) {
                    notifyItemRangeInserted(positionStart, itemCount);
                    finalAdPosition = adPosition + itemCount;
                } else {
                    notifyItemRangeInserted(positionStart, adPosition - positionStart);
                    // The rest of the range follows the first part, still above the ad.
                    notifyItemRangeInserted(adPosition, itemCount - (adPosition - positionStart));
                    finalAdPosition = adPosition + itemCount;
                }
            } else {
                //接在後面
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }
            adPosition = finalAdPosition;
            notifyAdPositionChanged(adPosition);
        }
    }

    /**
     * Leaves the ad in place and splits a range that reaches it, so the ad row is not reported as
     * changed: with the ad at 5, start 3 and count 4 notify (3, 2) and (6, 2).
     */
    public final void wrapNotifyItemRangeChanged(int positionStart, int itemCount) {
        if (adPosition == -999) {
            notifyItemRangeChanged(positionStart, itemCount);
        } else {
            if (positionStart < adPosition) {
                int newPositionEnd = positionStart + itemCount;
                if (newPositionEnd < adPosition) {
                    notifyItemRangeChanged(positionStart, itemCount);
                } else {
                    notifyItemRangeChanged(positionStart, adPosition - positionStart);
                    notifyItemRangeChanged(adPosition + 1, newPositionEnd - adPosition);
                }
            } else {
                //接在後面
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }
        }
    }

    /**
     * The if blocks are independent, each matching one relation of from and to to adPosition, and
     * a list position at or below the ad is one further in adapter terms. A move across the ad
     * shifts it by one: with the ad at 4, moving item 1 to 6 notifies (1, 7) and the ad becomes 3,
     * while moving item 6 to 1 notifies (7, 1) and the ad becomes 5.
     */
    public final void wrapNotifyItemMoved(int fromPosition, int toPosition) {
        if (adPosition == -999) {
            notifyItemMoved(fromPosition, toPosition);
        } else {
            int finalAdPosition = adPosition;
            if (fromPosition == adPosition) {
                if (toPosition > adPosition) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
                if (toPosition < adPosition) {
                    notifyItemMoved(fromPosition + 1, toPosition);//在上面
                    finalAdPosition = adPosition + 1;
                }
            }
            if (toPosition == adPosition) {
                if (fromPosition > adPosition) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
                if (fromPosition < adPosition) {
                    notifyItemMoved(fromPosition, toPosition + 1);//在上面
                    finalAdPosition = adPosition - 1;
                }

            }
            if (fromPosition < adPosition && adPosition < toPosition) {
                notifyItemMoved(fromPosition, toPosition + 1);
                finalAdPosition = adPosition - 1;
            }
            if (fromPosition > adPosition && adPosition > toPosition) {
                notifyItemMoved(fromPosition + 1, toPosition);
                finalAdPosition = adPosition + 1;
            }
            if (fromPosition < adPosition && toPosition < adPosition) {
                notifyItemMoved(fromPosition, toPosition);
            }
            if (fromPosition > adPosition && toPosition > adPosition) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
            adPosition = finalAdPosition;
            notifyAdPositionChanged(adPosition);
        }
    }

    /**
     * Inserting above the ad pushes it down one and tells the listener; at or below the ad the new
     * row lands at position + 1.
     */
    public final void wrapNotifyItemInserted(int position) {
        if (adPosition == -999) { //No ad
            notifyItemInserted(position);
        } else if (adPosition > position) { //Insert ad after
            notifyItemInserted(position);
            adPosition = adPosition + 1;
            notifyAdPositionChanged(adPosition);
        } else { //Insert ad before or notify at the position.
            notifyItemInserted(position + 1);
        }
    }

    /**
     * The listener is optional; it receives the new adapter position of the ad.
     */
    private void notifyAdPositionChanged(int adMovedPosition) {
        if (adPositionMovedListener != null) {
            adPositionMovedListener.onPositionMoved(adMovedPosition);
        }
    }
}
