/*
 * Inflates or binds a layout rooted in a ScrollView and keeps its root, next button and check box.
 * inflate builds the view without attaching it, adds it to the parent itself if asked, then hands
 * it to bind. bind requires four child views by id and throws a NullPointerException naming the
 * first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import androidx.viewbinding.ViewBindings;

import com.pelmetro.callfilter.R;

public final class VertifyPromoDescFragmentBinding {

    @NonNull
    public final ScrollView rootView;

    @NonNull
    public final Button btnNext;

    @NonNull
    public final AppCompatCheckBox cbAlreadyRead;

    /**
     * ivMain and llCheckAndNext are taken but not stored; bind passes only views it found
     * non-null, while a direct call is not checked.
     */
    public VertifyPromoDescFragmentBinding(@NonNull ScrollView rootView, @NonNull Button btnNext,
                                            @NonNull AppCompatCheckBox cbAlreadyRead,
                                            @NonNull ImageView ivMain,
                                            @NonNull LinearLayout llCheckAndNext) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.cbAlreadyRead = cbAlreadyRead;
    }

    @NonNull
    public ScrollView getRootView() {
        return rootView;
    }

    @NonNull
    public static VertifyPromoDescFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false makes the returned view the layout root rather than the
        // parent, which bind then casts to ScrollView. If attachToParent is true, parent must not
        // be null or addView throws.
        View root = inflater.inflate(R.layout.vertify_promo_desc_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VertifyPromoDescFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btn_next;
            Button btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.cb_already_read;
            AppCompatCheckBox cbAlreadyRead = ViewBindings.findChildViewById(rootView, id);
            if (cbAlreadyRead == null) {
                break missingId;
            }

            // ivMain and llCheckAndNext must exist for bind to succeed, though the binding keeps
            // neither.
            id = R.id.iv_main;
            ImageView ivMain = ViewBindings.findChildViewById(rootView, id);
            if (ivMain == null) {
                break missingId;
            }

            id = R.id.ll_check_and_next;
            LinearLayout llCheckAndNext = ViewBindings.findChildViewById(rootView, id);
            if (llCheckAndNext == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ScrollView, only after all
            // four lookups have passed.
            return new VertifyPromoDescFragmentBinding((ScrollView) rootView, btnNext,
                    cbAlreadyRead, ivMain, llCheckAndNext);
        }
        // id holds the last id tried, so the message names the first view that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
