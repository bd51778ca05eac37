/*
 * Inflates or binds a layout rooted in a ScrollView and keeps its root, the copy and exchange
 * buttons and three text views. bind looks up seven child views in a fixed order. The first one
 * absent ends the labeled block, and the resource name of its id goes into a NullPointerException,
 * so a binding is built only when all seven exist.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.pelmetro.callfilter.R;

public final class VertifyPromoFragmentBinding {

    public final ScrollView rootView;

    public final ImageButton btnCopy;

    public final Button btnExchange;

    public final TextView tvCode;

    public final TextView tvCopy;

    public final TextView tvHead;

    public VertifyPromoFragmentBinding(ScrollView rootView, ImageButton btnCopy, Button btnExchange
            , LinearLayout llCode, TextView tvCode, TextView tvCopy, TextView tvHead
            , TextView tvTitle) {
        this.rootView = rootView;
        this.btnCopy = btnCopy;
        this.btnExchange = btnExchange;
        this.tvCode = tvCode;
        this.tvCopy = tvCopy;
        this.tvHead = tvHead;
    }

    @NonNull
    public ScrollView getRootView() {
        return rootView;
    }

    @NonNull
    public static VertifyPromoFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps the layout root as the view bound below. With
        // attachToParent true, a null parent makes addView throw a NullPointerException.
        View root = inflater.inflate(R.layout.vertify_promo_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VertifyPromoFragmentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.btn_copy;
            ImageButton btnCopy = ViewBindings.findChildViewById(rootView, id);
            if (btnCopy == null) {
                break missingId;
            }

            id = R.id.btn_exchange;
            Button btnExchange = ViewBindings.findChildViewById(rootView, id);
            if (btnExchange == null) {
                break missingId;
            }

            // llCode and, further down, tvTitle must exist for bind to succeed, though no field
            // keeps them.
            id = R.id.ll_code;
            LinearLayout llCode = ViewBindings.findChildViewById(rootView, id);
            if (llCode == null) {
                break missingId;
            }

            id = R.id.tv_code;
            TextView tvCode = ViewBindings.findChildViewById(rootView, id);
            if (tvCode == null) {
                break missingId;
            }

            id = R.id.tv_copy;
            TextView tvCopy = ViewBindings.findChildViewById(rootView, id);
            if (tvCopy == null) {
                break missingId;
            }

            id = R.id.tv_head;
            TextView tvHead = ViewBindings.findChildViewById(rootView, id);
            if (tvHead == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a ScrollView, reached only
            // after every lookup has passed.
            return new VertifyPromoFragmentBinding((ScrollView) rootView, btnCopy, btnExchange,
                    llCode, tvCode, tvCopy, tvHead, tvTitle);
        }
        // Example: if tv_head is absent, btn_copy through tv_copy were found and id was last set
        // to R.id.tv_head, so the message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
