/*
 * Presents a list of options in a dialog and reports the tapped position to a listener before
 * dismissing. Subclasses supply the content layout, the list view and the per-item view ids
 * through abstract getters called from the constructor. Those getters run before subclass fields
 * are initialized, so they should return constants. OptionAdapter builds one row per text resource
 * id, optionally pairing it with the icon id at the same index.
 */
package app.dialog2;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.view.widget.ListItemLayout;

public abstract class BaseOptionDialog extends BaseDialog implements AdapterView.OnItemClickListener{
    public OptionAdapter adapter = null;
    public ListView listView = null;
    public OptionSelectListener itemSelectListener = null;

    public BaseOptionDialog(Context context){
        super(context);

        View content = setContentLayout(getLayoutId());
        // The close icon is hidden, so the dialog closes by selecting an item or by the back key
        // or an outside touch, as enabled in BaseDialog.
        setCloseButtonVisible(false);

        listView = (ListView)content.findViewById(getListViewId());
        // The adapter starts with no text ids, so the list is empty until setTextIds is called.
        adapter = new OptionAdapter(context, getItemLayoutId(), getIconViewId(), getTextViewId(),
                isIconVisible());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public abstract int getLayoutId();

    public abstract int getListViewId();
    public abstract int getItemLayoutId();
    public abstract int getIconViewId();
    public abstract int getTextViewId();

    public abstract boolean isIconVisible();

    /**
     * Only rows inflated after this call get the new divider setting; rows already built and then
     * recycled keep theirs.
     */
    public void setDividerEnabled(boolean b){
        if(adapter != null)
            adapter.setDividerEnabled(b);
    }

    public void setItemSelectListener(OptionSelectListener l){
        itemSelectListener = l;
    }

    /**
     * The ids are stored without notifying the list, so they are meant to be set before the dialog
     * shows.
     */
    public void setTextIds(int[] ids){
        if(adapter != null)
            adapter.setTextIds(ids);
    }

    /**
     * When set, this array must have at least as many entries as the text ids, because rows index
     * both arrays by the same position.
     */
    public void setIconIds(int[] ids){
        if(adapter != null)
            adapter.setIconIds(ids);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The listener runs first, then the dismissal is posted to run 100 ms later on a Handler
        // bound to the current thread's Looper.
        if(itemSelectListener != null)
            itemSelectListener.onItemSelected(position);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 100);
    }

    public static class OptionAdapter extends BaseAdapter{
        public Context context = null;
        public int[] textIds = null;
        public int[] iconIds = null;
        public int itemLayoutId = 0;
        public int iconViewId = 0;
        public int textViewId = 0;
        public boolean dividerEnabled = false;
        public boolean iconVisible = true;

        public OptionAdapter(Context context, int myItemLayoutId, int myIconViewId, int myTextViewId, boolean isVisible){
            this.context = context;
            itemLayoutId = myItemLayoutId;
            iconViewId = myIconViewId;
            textViewId = myTextViewId;
            iconVisible = isVisible;
        }

        public void setDividerEnabled(boolean b){
            dividerEnabled = b;
        }

        public void setTextIds(int[] ids){
            textIds = ids;
        }

        public void setIconIds(int[] ids){
            iconIds = ids;
        }

        @Override
        public int getCount() {
            // The text ids alone decide the row count; for example, three text ids give three rows
            // even with no icon ids.
            return textIds == null ? 0 : textIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, as the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Custom ids are used only when all three are positive; for example, an icon view id
            // of 0 makes every row use the default option layout.
            if(itemLayoutId > 0 && iconViewId > 0 && textViewId > 0){
                return inflateItem(position, convertView, parent, itemLayoutId,
                        iconViewId, textViewId);
            }else{
                return inflateItem(position, convertView, parent,
                        R.layout.dialog_action_option_listitem, R.id.left_icon,
                        R.id.right_text);
            }
        }

        public final View inflateItem(int position, View convertView, ViewGroup parent, int itemId,
                                 int iconId, int textId){
            View view = convertView;
            if(view == null){
                // Dividers are set only on fresh inflation, and the cast requires the item
                // layout's root to be a ListItemLayout.
                view = LayoutInflater.from(context).inflate(itemId, parent, false);
                ((ListItemLayout)view).setDividerEnalbe(dividerEnabled);
            }

            TextView text = (TextView)view.findViewById(textId);
            ImageView icon = (ImageView)view.findViewById(iconId);

            // Skips binding for a position beyond the text ids, and the icon array is indexed only
            // when it is present.
            if(position < getCount()){
                text.setText(textIds[position]);
                if(iconIds != null)
                    icon.setImageResource(iconIds[position]);
            }
            // Visibility is applied on every bind, so recycled rows follow the current
            // iconVisible.
            icon.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    public interface OptionSelectListener{
        void onItemSelected(int position);
    }
}
