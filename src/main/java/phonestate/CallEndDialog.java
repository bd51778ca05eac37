/*
 * A dialog shown after a phone call ends, with the caller's name and number, a duration or time
 * line, a call-type icon and two action buttons. The constructor inflates the layout, keeps the
 * views and closes any dialog still held in the static current. showContent fills in the titles,
 * attaches the button, cancel, dismiss, key and close handlers, and shows the dialog. It then
 * subscribes to RxBus, so call-change events can later update the icon, the time line and the
 * primary button. dismiss clears current and ends that subscription.
 */
package phonestate;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.util.CallInfo;
import com.pelmetro.callfilter.util.CallNumberUtils;

import app.analytics.Analytics;
import app.analytics.Analytics2;
import app.compat.AppLogger;
import app.compat.SdkVersion;
import app.data.CallEventBus;
import app.dialog2.BaseDialog;
import app.log.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import bus.CallInfoBus;

import rx.Subscription;

import app.event.CallChangedEvent;
import com.pelmetro.callfilter.widget.rxbus.RxBus;

public class CallEndDialog extends BaseDialog {
    public static final String TAG = CallEndDialog.class.getSimpleName();

	public TextView primaryTitle = null;
	public TextView secondaryTitle = null;
	public TextView timelogTitle = null;
	public TextView communityTagView = null;
	public Button firstButton = null;
	public View secondButton = null;
	public TextView secondButtonText = null;
	public ImageView callTypeIcon;
	/**
	 * Both listeners are called with button index 0 and run just before the dialog dismisses
	 * itself.
	 */
	public OnClickListener primaryClickListener;
	public OnClickListener secondaryClickListener;

	/**
	 * Set in showContent and released in dismiss, so events stop reaching the views once the
	 * dialog closes.
	 */
	public Subscription subscription = null;

	public CallEndDialog(Context context) {
		super(context);

		// content 의 레이아웃을 설정한다.
		View contentRoot = setContentLayout(R.layout.dialog_call_end_layout);

		LinearLayout adContainer = (LinearLayout)contentRoot.findViewById(R.id.ll_ad_container);
		primaryTitle = (TextView)contentRoot.findViewById(R.id.primary_title);
		secondaryTitle = (TextView)contentRoot.findViewById(R.id.secondary_tite);
		timelogTitle = (TextView)contentRoot.findViewById(R.id.timelog_title);
		communityTagView = (TextView)contentRoot.findViewById(R.id.tv_community_tag);
		callTypeIcon = (ImageView)contentRoot.findViewById(R.id.img_call_type);
		firstButton = (Button)contentRoot.findViewById(R.id.first_button);
		secondButton = contentRoot.findViewById(R.id.second_button);
		secondButtonText= (TextView)contentRoot.findViewById(R.id.second_btn_tv);

		// current still points to the earlier dialog here, because it is only reassigned in
		// showContent; closing it keeps a single call-end dialog on screen.
		if(current != null && current.isShowing()){
			current.dismiss();
		}
	}

	/**
	 * Holds the last dialog whose show succeeded; dismiss sets it back to null.
	 */
	public static CallEndDialog current;
	public static void dismissCurrent() {
		if(current != null && current.isShowing()){
			current.dismiss();
		}
	}

	public void setCommunityTagVisible(boolean isVisible) {
		communityTagView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The codes 1, 2 and 3 match the incoming, outgoing and missed labels used in onCallInfoEvent;
	 * any other value uses the popup's default icon.
	 */
	public void setCallTypeIcon(int calltype) {
		switch (calltype) {
			case 1: {
				callTypeIcon.setImageResource(R.drawable.calllogs_incoming_icon);
			} break;
			case 2: {
				callTypeIcon.setImageResource(R.drawable.calllogs_outgiong_icon);
			} break;
			case 3: {
				callTypeIcon.setImageResource(R.drawable.calllogs_missed_icon);
			} break;

			default: {
				callTypeIcon.setImageResource(R.drawable.popup_callend_incoming_icon);
			}
		}
	}

	/**
	 * The listener runs before dismiss, so it still sees the dialog showing and the subscription
	 * still active.
	 */
	private void onPrimaryClick(View v) {
		if (primaryClickListener != null) {
			primaryClickListener.onClick(this, 0);
		}
		CallEndDialog.this.dismiss();
    }

	private void onSecondaryClick(View v) {
		if (secondaryClickListener != null) {
			secondaryClickListener.onClick(this, 0);
		}
		dismiss();
	}

	public void setPrimaryClickListener(OnClickListener listener){
		primaryClickListener = listener;
	}
	public void setFirstButtonText(int resId){
		if(firstButton != null){
			firstButton.setText(resId);
		}
	}

	public void setSecondaryClickListener(OnClickListener listener){
		secondaryClickListener = listener;
	}
	public void setSecondButtonText(int resId){
		if(secondButtonText != null){
			secondButtonText.setText(resId);
		}
	}

	/**
	 * Forces the time line visible, even if an earlier showCallDuration call hid it.
	 */
	public void setTimelogText(int resId){
		if(timelogTitle != null){
			timelogTitle.setText(resId);
			timelogTitle.setVisibility(View.VISIBLE);
		}
	}

	public void showCallDuration(long talkTimeSec, long timestamp){
		if(timelogTitle == null)
			return;
		String durationString = "";
		// A positive duration is shown as h:m:s, for example 3725 s gives H=1, M=(3725-3600)/60=2,
		// S=5, or "01:02:05". Zero or a negative value instead shows the timestamp as a date, with
		// k giving the hour as 1 to 24.
		if (talkTimeSec > 0) {
			final int H = (int) (talkTimeSec/3600);
			final int M = (int) (talkTimeSec - H*60*60)/60;
			final int S = (int) talkTimeSec % 60;
			durationString = String.format("%02d:%02d:%02d", H, M, S);
		}else{
			DateFormat format = new SimpleDateFormat("yyyy.M.d k:mm");
			String dateString = format.format(timestamp);
			durationString = dateString;
		}
		if(timelogTitle != null){
			if(TextUtils.isEmpty(durationString)){
				timelogTitle.setVisibility(View.GONE);
			}else{
				timelogTitle.setVisibility(View.VISIBLE);
				timelogTitle.setText(durationString);
			}
		}
	}

	public void showContent(String name, final String phoneNumber) {
		Logger.debug("show");

		// An empty number returns before any handler is attached or the dialog is shown, so
		// current and subscription are left unchanged.
		if(TextUtils.isEmpty(phoneNumber))
			return;

		String formattedPhoneNumber = CallNumberUtils.formatNumber(phoneNumber);

		// Without a name the formatted number becomes the main title and the second line is
		// hidden; with a name the number moves to the second line.
		if(TextUtils.isEmpty(name)){
			primaryTitle.setVisibility(View.VISIBLE);
			primaryTitle.setText(formattedPhoneNumber);
			secondaryTitle.setVisibility(View.GONE);
		} else {
			primaryTitle.setVisibility(View.VISIBLE);
			primaryTitle.setText(name);
			secondaryTitle.setVisibility(View.VISIBLE);
			secondaryTitle.setText(formattedPhoneNumber);
		}


		// Dialog call back
		this.firstButton.setOnClickListener( v -> this.onPrimaryClick(v));
		this.secondButton.setOnClickListener( v -> this.onSecondaryClick(v));

		setOnCancelListener((dialog) -> onCancelled(dialog));

		setOnDismissListener((dialog) -> onDismissed(dialog));

		setOnKeyListener((dialog, keyCode, event) -> onKey2(dialog,keyCode,event));

		setOnCloseClickListener((v) -> onCloseClick(v));

		makeOverlay();
		// current is only set when BaseDialog reports that showing succeeded, so dismissCurrent
		// never targets a dialog that failed to show.
		if(super.show()){
			current = this;
		}else{
			current = null;
		}

		// Events arrive in onCallInfoEvent from here until dismiss unsubscribes.
		subscription = RxBus.getInstance().subscribe((event) -> onCallInfoEvent(event));
	}

	public void showWithListener(String name, final String phoneNumber, OnDismissListener listener) {
		showContent(name, phoneNumber);
	}

	@Override
	public void dismiss() {
		AppLogger.logDebug(TAG, "dismiss");
		// current is cleared before the parent dismiss, so dismissCurrent and a new dialog's
		// constructor no longer see this instance.
		current = null;

		if(subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}

		super.dismiss();
	}

	private void onCancelled(DialogInterface dialog) {
		// Returns early with no logging if the dialog has no context.
		if (getContext() == null) return;
		AppLogger.logInfo(TAG, "OnCancel");
		final Context context = getContext();
		Analytics.logItemSelectionDetailed(context, "callEndDialog", "cedCancel");
}

	public static void onDismissed(DialogInterface dialog) {
		AppLogger.logInfo(TAG, "OnDismiss");
	}

	/**
	 * Only the release of the back key is logged. Returning false leaves the key unconsumed, so
	 * the dialog's default back handling still runs.
	 */
	public static boolean onKey2(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			Analytics2.logFlurryEventWithSession("50_ced_closed", "ced_close_back_btn");
		}
		return false;
	}

	public static void onCloseClick(View v) {
		Analytics2.logFlurryEventWithSession("50_ced_closed", "ced_close_btn");

	}

	/**
	 * Only CallChangedEvent is handled; any other event on the bus is ignored.
	 */
	private void onCallInfoEvent(Object event) {
		if(event instanceof CallChangedEvent) {
			// A feature flag picks the data source: the latest call from CallEventBus with full
			// updates, or CallInfoBus, which only refreshes the time line.
			if(SdkVersion.isFeatureOneEnabled()) {
				CallEventBus callEventBus = CallEventBus.getInstance();
				CallInfo lastCallInfo = callEventBus.getLatestCall().getCallInfo();
				if ( lastCallInfo == null ) return;
				setCallTypeIcon( lastCallInfo.score );
				String typeLabel = "";
				// For a missed call (score 3) the time line shows a missed-call label and the
				// first button becomes a call action. Its listener replaces the earlier one, so a
				// primary click dials the number before dismissing.
				if (lastCallInfo.score == 3) {
					typeLabel = "ced_missed_call";
					setTimelogText(R.string.callenddialog_type_missedcall);
					setFirstButtonText(R.string.callenddialog_action_call);
					setPrimaryClickListener( new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int button) {
							if (lastCallInfo != null) CallNumberUtils.dial(getContext(), lastCallInfo.number);
						}
					} );
				} else {
					// Any other score shows the duration or the time; scores 1 and 2 also set the
					// analytics label.
					showCallDuration(lastCallInfo.elapsed, lastCallInfo.timestamp);
					if( lastCallInfo.score == 1 ) {
						typeLabel = "ced_incoming_call";
					} else if( lastCallInfo.score == 2 ) {
						typeLabel = "ced_outgoing_call";
					}
				}
				// Scores other than 1, 2 or 3 are logged with an empty label.
				Analytics2.logFlurryEventWithSession(
						"50_ced", typeLabel);
			} else {
				CallInfoBus callInfoBus = CallInfoBus.getInstance();
				CallInfo lastCallInfo = callInfoBus.getCallInfo();
				if ( lastCallInfo != null ) {
					showCallDuration(lastCallInfo.elapsed, lastCallInfo.timestamp);
				}
			}
		}
	}
}
