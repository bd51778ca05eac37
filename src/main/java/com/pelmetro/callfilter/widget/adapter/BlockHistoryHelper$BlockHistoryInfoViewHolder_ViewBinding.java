/*
 * Fills the six view fields of a block-history row holder from its inflated row view, and clears
 * them again. The constructor looks up each view by id with Utils.findRequiredViewAsType, which
 * throws if the id is absent or the view has another type, naming the field in the message. unbind
 * nulls the holder's fields and its own target, so a second call throws IllegalStateException.
 */
package com.pelmetro.callfilter.widget.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmetro.callfilter.R;

public final class BlockHistoryHelper$BlockHistoryInfoViewHolder_ViewBinding implements Unbinder {
  /**
   * Null after unbind; unbind uses this to detect a repeated call.
   */
  public BlockHistoryHelper.BlockHistoryInfoViewHolder target;

  public BlockHistoryHelper$BlockHistoryInfoViewHolder_ViewBinding(
      BlockHistoryHelper.BlockHistoryInfoViewHolder target, View source) {
    this.target = target;

    target.firstLineTv = Utils.findRequiredViewAsType(source, R.id.first_line_text, "field 'firstLineTv'", TextView.class);
    target.secondLineTv = Utils.findRequiredViewAsType(source, R.id.second_line_text, "field 'secondLineTv'", TextView.class);
    target.blockReasonTv = Utils.findRequiredViewAsType(source, R.id.tv_block_reason, "field 'blockReasonTv'", TextView.class);
    target.metaphor = Utils.findRequiredViewAsType(source, R.id.iv_metaphor, "field 'metaphor'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.call_time, "field 'time'", TextView.class);
    target.communityTagTv = Utils.findRequiredViewAsType(source, R.id.tv_community_tag, "field 'communityTagTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BlockHistoryHelper.BlockHistoryInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstLineTv = null;
    target.secondLineTv = null;
    target.blockReasonTv = null;
    target.metaphor = null;
    target.time = null;
    target.communityTagTv = null;
  }
}
