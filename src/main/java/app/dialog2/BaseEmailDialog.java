/*
 * Shows a text field with an enable/disable radio pair and an OK button, and reports the chosen
 * radio and the text to a ConfirmListener. Tapping either radio row sets both radios and their
 * labels, and both row taps and text edits call updateState, which subclasses override to refresh
 * the dialog. OK reports enableRadio's state and the field text, then dismisses.
 */
package app.dialog2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetro.callfilter.R;

public class BaseEmailDialog extends BaseDialog implements TextWatcher{
    public CompoundButton enableRadio = null;
    public CompoundButton disableRadio = null;
    public TextView enableText = null;
    public TextView disableText = null;
    public EditText inputField = null;
    public View enableGroup = null;
    public View disableGroup = null;
    public Button okButton = null;
    public ConfirmListener listener = null;

    public BaseEmailDialog(Context context, boolean enabled, String content){
        super(context);

        // The layout must contain every view looked up below, since each result is used without a
        // null check.
        View view = setContentLayout(R.layout.dialog_one_edittext_two_radio_layout);
        enableRadio = (CompoundButton)view.findViewById(R.id.enable_radio);
        disableRadio = (CompoundButton)view.findViewById(R.id.disable_radio);
        enableText = (TextView)view.findViewById(R.id.enable_text);
        disableText = (TextView)view.findViewById(R.id.disable_text);
        TextView noticeText = (TextView)view.findViewById(R.id.notice_textview);
        inputField = (EditText)view.findViewById(R.id.dialog_input_field);
        enableGroup = view.findViewById(R.id.enable_group);
        disableGroup = view.findViewById(R.id.disable_group);

        // The two radios are kept opposite by hand, with each label enabled only alongside its own
        // radio. For example, enabled false checks disableRadio and greys out enableText.
        enableRadio.setChecked(enabled);
        enableText.setEnabled(enabled);
        disableRadio.setChecked(!enabled);
        disableText.setEnabled(!enabled);
        enableGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableRadio.setChecked(true);
                enableText.setEnabled(true);
                disableRadio.setChecked(false);
                disableText.setEnabled(false);
                updateState();
            }
        });
        disableGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enableRadio.setChecked(false);
                enableText.setEnabled(false);
                disableRadio.setChecked(true);
                disableText.setEnabled(true);
                updateState();
            }
        });

        // This OK button comes from the content layout, not the base positive button, so
        // setButtonEnabled does not affect it.
        okButton = (Button)view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so setListener may be called after
                // construction; with no listener set, OK just dismisses.
                if(listener != null)
                    listener.onConfirm(enableRadio.isChecked(),
                            inputField.getText().toString());
                dismiss();
            }
        });

        // The watcher is added before setText, so the initial content already triggers
        // afterTextChanged and therefore updateState. This happens while the constructor runs,
        // before any subclass fields are initialized.
        inputField.addTextChangedListener(this);
        inputField.setText(content);
    }

    // Subclasses override this to refresh the dialog state.
    public void updateState(){
        throw null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each completed text change, including the initial setText, calls updateState once.
        updateState();
    }

    public void setListener(ConfirmListener listener){
        this.listener = listener;
    }

    public interface ConfirmListener{
        void onConfirm(boolean checked, String text);
    }
}
