/*
 * Binds a promo layout to a PromoViewModel: three LiveData strings from the view model decide
 * whether the close button, promo button and title are shown, and set the body and footer text.
 * The two buttons forward clicks to the view model. A new view model, a LiveData update or
 * invalidateAll only sets bits in mDirtyFlags and asks for a rebind. executeBindings later takes
 * and clears those bits under the same lock and updates only the views whose mask overlaps them.
 */
package app.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import androidx.databinding.adapters.TextViewBindingAdapter;

import app.click.ClickListener;
import app.promo.PromoViewModel;

import com.pelmetro.callfilter.R;

/**
 * Serves as the ClickListener.ClickCallback handed to both listeners built in the constructor;
 * handleClick handles ids 1 and 2, the same ids those listeners are built with.
 */
public class PromoItemBinding extends PromoFragmentBinding implements ClickListener.ClickCallback {

    // include 레이아웃 없음
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Puts the three views found by id into slots 6, 7 and 8 of the bindings array, after the
     * tagged views in slots 0–5.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_promo, 6);
        sViewsWithIds.put(R.id.tv_fb_link, 7);
        sViewsWithIds.put(R.id.ad_frame, 8);
    }



    /**
     * Attached to promoButton and promoClose only in a pass that sees bit 16, which invalidateAll
     * sets.
     */
    public final View.OnClickListener secondClickListener;
    public final View.OnClickListener firstClickListener;
    /**
     * This starts at -1 so every bit is set until invalidateAll runs in the constructor and
     * replaces it with 16.
     */
    public long mDirtyFlags = -1;

    public PromoItemBinding(DataBindingComponent bindingComponent, View root) {
        // 9 is the size of the bindings array: slots 0–5 hold the tagged views and 6–8 the entries
        // of sViewsWithIds, so both must grow together if views are added.
        this(bindingComponent, root, mapBindings(bindingComponent,root,9,sIncludes,sViewsWithIds));
    }

    public PromoItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings){
        // 3 is the count of local observable fields, matching registration ids 0, 1 and 2 in
        // executeBindings and the cases of onFieldChange. Slot 0 is not passed up; it is kept in
        // rootLayout below.
        super(bindingComponent, root, 3
                ,(FrameLayout)bindings[8]
                ,(ImageButton)bindings[4]
                ,(Button)bindings[5]
                ,(ImageView)bindings[6]
                ,(TextView)bindings[2]
                ,(TextView)bindings[7]
                ,(TextView)bindings[3]
                ,(TextView)bindings[1]
        );

        // Clears the tags of the six views in slots 0–5; the views in slots 6–8 are not touched.
        this.promoClose.setTag(null);
        this.promoButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.promoTitle.setTag(null);
        this.promoBody.setTag(null);
        this.promoFooter.setTag(null);
        setRootTag(root);
        // Both listeners and rootLayout are assigned before invalidateAll, so any rebind it
        // triggers finds them set.
        this.secondClickListener = new ClickListener(this, 2);
        this.firstClickListener = new ClickListener(this, 1);
        // Replaces the -1 start value with 16, which every mask in executeBindings includes, so
        // the first pass updates every bound view and attaches the listeners.
        invalidateAll();
    }

    public final ConstraintLayout rootLayout;

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId){
        // localFieldId is the registration id given to updateLiveDataRegistration: case 0
        // (onChangeHeader) follows the event content, case 1 (onChangeSubtitle) the promo code,
        // and case 2 (onChangeFooter) the event title. Any other id returns false and marks
        // nothing.
        switch (localFieldId) {
            case 0:
                return onChangeHeader((LiveData<String>) object, fieldId);
            case 1:
                return onChangeSubtitle((LiveData<String>) object, fieldId);
            case 2:
                return onChangeFooter((LiveData<String>) object, fieldId);
        }
        return false;
    }

    public final boolean onChangeHeader(LiveData<String> contentKey, int fieldId) {
        // Only a change reported with field id 0 marks the binding. Bit 1 lies in mask 0x1b, so
        // the next pass re-reads the promo code and, when that is null, the event content.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeFooter(LiveData<String> contentKey, int fieldId) {
        // Bit 4 lies only in masks 0x1c and 0x1f, so an event title change re-reads just the
        // footer text.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 4L;
            }

            return true;
        } else {
            return false;
        }
    }

    public final boolean onChangeSubtitle(LiveData<String> contentKey, int fieldId) {
        // Bit 2 lies in masks 0x1a and 0x1b, so a promo code change updates both the visibility of
        // three views and the body text.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 2L;
            }

            return true;
        } else {
            return false;
        }
    }

    // 뷰모델 바인드
    @Override
    public void setViewModel(PromoViewModel viewModel) {
        // Bit 8 lies in every section mask, so the next pass re-reads all three LiveData values
        // and registers on the new view model's instances.
        this.mViewModel = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 8L;
        }

        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 1 is the property id of the view model, as in setViewModel.
        if (variableId == 1) {
            // The cast throws ClassCastException if variable is not a PromoViewModel; null is
            // accepted and clears the view model.
            setViewModel((PromoViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This assigns rather than ORs and drops any pending bits, because 16 alone selects
            // every section.
            this.mDirtyFlags = 16L;
        }

        this.requestRebind();
    }

    @Override
    public final void handleClick(int viewIdx,View view){
        boolean viewModelNotNull;
        // mViewModel is read once into a local, so the null check and the call use the same
        // object; with no view model the click is ignored. Id 1 is the listener on promoClose and
        // copies the promo code. Id 2 is on promoButton and calls showLoading.
        switch(viewIdx) {
            case 1:
                PromoViewModel viewModel = this.mViewModel;
                viewModelNotNull = viewModel != null;
                if(viewModelNotNull){
                    viewModel.copyPromoCode(view);
                }
                break;
            case 2:
                viewModel = this.mViewModel;
                viewModelNotNull = viewModel != null;
                if(viewModelNotNull){
                    viewModel.showLoading();
                }
                break;
        }
    }

    @Override
    public void executeBindings() {
        long dirty;
        // Taking and clearing the flags in one locked step means a change that arrives while the
        // views are updated sets fresh bits, and hasPendingBindings stays true for another pass.
        synchronized(this) {
            dirty = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        int visibility = 0;
        boolean showDivider = false;
        PromoViewModel viewModel = this.mViewModel;
        String promoCode;
        String eventText;

        String promoBodyText;
        // Bits: 1 event content changed, 2 promo code changed, 4 event title changed, 8 new view
        // model, 16 full invalidate. 0x1f is any of them, 0x1b (1, 2, 8, 16) covers the promo code
        // and body, 0x1a (2, 8, 16) the visibility, and 0x1c (4, 8, 16) the footer.
        if((dirty & 0x1fL) != 0L) {
            boolean hasPromoCodeData = false;

            if((dirty & 0x1bL) != 0L){
                LiveData<String> promoCodeField = null;
                if(viewModel != null) {
                    promoCodeField = viewModel.getPromoCode();
                }
                // Registers id 1 on the current promo code LiveData, or on nothing when the view
                // model is null, so later changes arrive through onFieldChange case 1.
                updateLiveDataRegistration(1,promoCodeField);
                if(promoCodeField != null){
                    promoCode = promoCodeField.getValue();
                }else{
                    promoCode = null;
                }

                long freePromoDivider = dirty & 0x1aL;
                if(freePromoDivider != 0L) {
                    // The flag is true when the promo code is null or empty; then the close
                    // button, promo button and title get GONE, otherwise VISIBLE.
                    hasPromoCodeData = TextUtils.isEmpty(promoCode);
                    if(freePromoDivider != 0L) {
                        if(hasPromoCodeData) {
                            dirty |= 0x100L;
                        } else {
                            dirty |= 0x80L;
                        }
                    }
                    if(hasPromoCodeData){
                        visibility = View.GONE;
                    }else{
                        visibility = View.VISIBLE;
                    }
                }
                // Only null counts here, not empty. A promo code of "" leaves showDivider false,
                // so the body shows "" while the three views are hidden by the isEmpty check
                // above.
                if(promoCode == null){
                    showDivider = true;
                }
                if((dirty & 0x1bL) != 0L) {
                    if(showDivider) {
                        // Bit 64 makes the event content section below run.
                        dirty |= 64L;
                    } else {
                        dirty |= 32L;
                    }
                }
            }else{
                promoCode = null;
            }

            if((dirty & 0x1cL) != 0L) {
                LiveData<String> eventTextField = null;
                if(viewModel != null) {
                    eventTextField = viewModel.getEventTitle();
                }
                updateLiveDataRegistration(2, eventTextField);
                if(eventTextField != null){
                    eventText = eventTextField.getValue();
                }else{
                    eventText = null;
                }
            }else{
                eventText = null;
            }
        }else{
            eventText = null;
            promoCode = null;
        }

        // Event content is read and registered under id 0 only when the promo code is null; when a
        // code is present, registration 0 is left as it was.
        if((dirty & 64L) != 0L) {
            LiveData<String> promoBodyTextField = null;
            if (viewModel != null) {
                promoBodyTextField = viewModel.getEventContent();
            }
            updateLiveDataRegistration(0, promoBodyTextField);
            if (promoBodyTextField != null) {
                promoBodyText = promoBodyTextField.getValue();
            }else{
                promoBodyText = null;
            }
        }else{
            promoBodyText = null;
        }


        // 프로모 코드가 없으면 이벤트 내용을 표시
        promoBodyText = (dirty & 0x1bL) != 0L?(showDivider?promoBodyText:promoCode):null;

        // The listeners never change, so only a full invalidate attaches them.
        if((dirty & 0x10L) != 0L){
            this.promoClose.setOnClickListener(this.firstClickListener);
            this.promoButton.setOnClickListener(this.secondClickListener);
        }
        // visibility stays 0, which is View.VISIBLE, when 0x1a is clear, but it is applied only
        // under that same mask.
        if((dirty & 0x1aL) != 0L) {
            this.promoClose.setVisibility(visibility);
            this.promoButton.setVisibility(visibility);
            this.promoTitle.setVisibility(visibility);
        }
        if ((dirty & 0x1bL) != 0L) {
            TextViewBindingAdapter.setText(this.promoBody, promoBodyText);
        }
        if ((dirty & 0x1cL) != 0L) {
            TextViewBindingAdapter.setText(this.promoFooter, eventText);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the -1 start value.
            return this.mDirtyFlags != 0L;
        }
    }

}
