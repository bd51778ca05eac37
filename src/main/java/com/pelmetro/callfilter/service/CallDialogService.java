/*
 * Shows a caller-information overlay window during a call and fills it from one of three sources:
 * text passed in the start intent, the device contacts, or an asynchronous number search.
 * onStartCommand reads the intent extras into fields, adds the inflated view to the WindowManager
 * and binds its child views. It then picks a compact or expanded height and may start a search
 * whose callback rewrites the three text lines and the community tag. Line colors come from
 * getLineColor, which a static cache filled by putLineColor can override for every instance.
 * Dragging moves the window vertically and saves the position; closing or swiping stops the
 * service, and onDestroy removes the window.
 */
package com.pelmetro.callfilter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evberia.whoscallsdk.Utils;
import com.evberia.whoscallsdk.WCApiManager;
import com.evberia.whoscallsdk.a.SearchCallback;
import com.evberia.whoscallsdk.object.WCSearchResult;
import com.evberia.whoscallsdk.service.CallDialogLinearLayout;
import com.pelmetro.callfilter.R;

import app.compat.CompatFacade;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

public class CallDialogService extends Service {
    private static final String TAG = CallDialogService.class.getSimpleName();

    private static HashMap<String, String> colorCache = new HashMap<>();

    private WindowManager windowManager = null;
    private View dialogView = null;
    /**
     * Set to the application context in onStartCommand; the layout helpers and the search and drag
     * callbacks read it, so none of them may run before that.
     */
    Context context = null;
    String number = null;
    private String country = null;
    private String language = null;
    private String partnerName = null;
    private int partnerColor = 0;
    private int partnerLogo = 0;
    /**
     * Starts true and is only ever set to false, by an intent whose isDisplayProvider extra is
     * false.
     */
    private boolean isDisplayProvider = true;
    private boolean hasCustomText = false;
    /**
     * Cleared whenever the dialog already has its final text (custom text, a found contact or no
     * number), so the search step in onStartCommand is skipped.
     */
    private boolean needsSearch = true;
    private boolean displayContact = true;

    /**
     * ButterKnife fills these package-visible fields through CallDialogService_ViewBinding when
     * onStartCommand binds the inflated view; they are null until then.
     */
    @BindView(R.id.tv_firstline)
    TextView tvFirstLine = null;
    @BindView(R.id.tv_secondline)
    TextView tvSecondLine = null;
    @BindView(R.id.tv_thirdline)
    TextView tvThirdLine = null;
    @BindView(R.id.iv_close)
    ImageView ivClose = null;
    @BindView(R.id.iv_whoscall_logo)
    ImageView ivWhoscallLogo = null;
    @BindView(R.id.tv_partnername)
    TextView tvPartnerName = null;
    @BindView(R.id.iv_partnerlogo)
    ImageView ivPartnerLogo = null;
    @BindView(R.id.tv_community_tag)
    TextView tvCommunityTag;

    /**
     * The custom fields hold the caller-supplied text, color string and text size for each line;
     * they are read from the intent only when the first-line text is non-empty, and used only in
     * that case.
     */
    private boolean customCommunityTag = false;
    private String customFirstLine = null;
    private String customFirstLineColor = null;
    private int customFirstLineSize = 0;
    private String customSecondLine = null;
    private String customSecondLineColor = null;
    private int customSecondLineSize = 0;
    private String customThirdLine = null;
    private String customThirdLineColor = null;
    private int customThirdLineSize = 0;

    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Window y at the moment a drag began; each drag offset is added to this, not to the moving y,
     * so the offset is measured from the drag's start.
     */
    private int dragStartY = 0;

    @BindView(R.id.rl_three_rows_layout)
    View v3RowLayout = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Started, not bound: returning null refuses any binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Shows each non-empty line and hides each empty one with GONE, so empty lines take no space.
     * The second line comes from a local set to null, so every call hides it and callers pass only
     * the first and third lines.
     */
    final void setLines(String line1, String line3) {
        if (!TextUtils.isEmpty(line1)) {
            tvFirstLine.setVisibility(View.VISIBLE);
            tvFirstLine.setText(line1);
        } else {
            tvFirstLine.setVisibility(View.GONE);
        }

        String line2 = null;
        if (!TextUtils.isEmpty(line2)) {
            tvSecondLine.setVisibility(View.VISIBLE);
            tvSecondLine.setText(line2);
        } else {
            tvSecondLine.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(line3)) {
            tvThirdLine.setVisibility(View.VISIBLE);
            tvThirdLine.setText(line3);
        } else {
            tvThirdLine.setVisibility(View.GONE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
            // A repeated start request reaches this same instance, so a dialog still on screen
            // from the previous start is removed before a new one is added.
            if (dialogView != null) {
                windowManager.removeView(dialogView);
            }

            if (intent != null) {
                country = intent.getStringExtra("country");
                language = intent.getStringExtra("language");

                // Missing extras fall back to the device locale, e.g. a default locale of en_US
                // gives country "US" and language "en".
                if (country == null) {
                    country = Locale.getDefault().getCountry();
                }

                if (language == null) {
                    language = Locale.getDefault().getLanguage();
                }

                partnerName = intent.getStringExtra("partnerName");
                String partnerColorHex = intent.getStringExtra("partnerColor");

                // parseColor throws on a null or malformed string, e.g. when there is no
                // partnerColor extra; in either case the partner color falls back to the fixed
                // default.
                try {
                    partnerColor = Color.parseColor(partnerColorHex);
                } catch (Exception e) {
                    partnerColor = Color.parseColor("#dddddd");
                }

                // A logo is read only when no partner name is given, so when both are present the
                // name wins.
                if (TextUtils.isEmpty(partnerName)) {
                    partnerLogo = intent.getIntExtra("partnerLogo", 0);
                }

                displayContact = intent.getBooleanExtra("isDisplayContact", true);
                boolean displayProvider = intent.getBooleanExtra("isDisplayProvider", true);
                if (!displayProvider) {
                    isDisplayProvider = false;
                }

                customFirstLine = intent.getStringExtra("custom_firstline_text");
                // Custom mode depends on the first-line text alone: without it, every other custom
                // extra is ignored.
                hasCustomText = !TextUtils.isEmpty(customFirstLine);
                if (hasCustomText) {
                    customCommunityTag = intent.getBooleanExtra("custom_community_tag", false);
                    customFirstLineColor = intent.getStringExtra("custom_firstline_color");
                    customFirstLineSize = intent.getIntExtra("custom_firstline_size", 0);
                    customSecondLine = intent.getStringExtra("custom_secondline_text");
                    customSecondLineColor = intent.getStringExtra("custom_secondline_color");
                    customSecondLineSize = intent.getIntExtra("custom_secondline_size", 0);
                    customThirdLine = intent.getStringExtra("custom_thirdline_text");
                    customThirdLineColor = intent.getStringExtra("custom_thirdline_color");
                    customThirdLineSize = intent.getIntExtra("custom_thirdline_size", 0);
                }

                context = getApplicationContext();
                number = intent.getStringExtra("number");
                // Reset on every start because an earlier start may have cleared it.
                needsSearch = true;

                layoutParams = new WindowManager.LayoutParams();
                // The overlay type (TYPE_APPLICATION_OVERLAY from Oreo on, where TYPE_SYSTEM_ERROR
                // is refused) together with the keyguard and screen-on flags lets the overlay show
                // above the lock screen during a call. Adding this window can throw
                // SecurityException or BadTokenException, which the outer catch handles by
                // stopping the service.
                layoutParams.type = CompatFacade.getOverlayType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
                layoutParams.format = PixelFormat.TRANSPARENT;
                // FLAG_NOT_FOCUSABLE leaves key input to the window beneath, so the overlay never
                // takes focus.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = 0;
                // Restores the vertical position saved by the last drag, so the dialog reopens
                // where it was left; 0 means the top of the screen.
                layoutParams.y = WCApiManager.getInstance(context).getPrefInt("wccalldialog_position_y", 0);
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.windowAnimations = android.R.style.Animation_Dialog;

                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with no parent so the WindowManager becomes its container; the root
                // must be a CallDialogLinearLayout because the drag setup below casts it.
                dialogView = inflater.inflate(R.layout.layout_calldialog, null);
                windowManager.addView(dialogView, layoutParams);

                dialogView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                if (dialogView != null) {
                    // Binding must come before any access to the annotated fields, including
                    // v3RowLayout inside the layout helpers called just below.
                    ButterKnife.bind(this, dialogView);

                    // stopSelf leads to onDestroy, which removes the window.
                    ivClose.setOnClickListener(view -> stopSelf());

                    if (!isDisplayProvider) {
                        ivWhoscallLogo.setVisibility(View.GONE);
                    } else {
                        ivWhoscallLogo.setVisibility(View.VISIBLE);
                    }

                    // partnerLogo is set only when partnerName is empty, so at most one of the
                    // name and the logo becomes visible.
                    if (!TextUtils.isEmpty(partnerName)) {
                        tvPartnerName.setVisibility(View.VISIBLE);
                        tvPartnerName.setText(partnerName);
                        tvPartnerName.setTextColor(partnerColor);
                    } else if (partnerLogo != 0) {
                        ivPartnerLogo.setVisibility(View.VISIBLE);
                        ivPartnerLogo.setImageResource(partnerLogo);
                    }

                    if (hasCustomText) { // custom layout
                        needsSearch = false;
                        boolean isExpanded = false;

                        // Expanded height is used only when a third line exists and something
                        // besides the first line sits above it: a second line or the community
                        // tag. E.g. first and third lines with no tag give compact; adding a
                        // second line gives expanded.
                        if (!TextUtils.isEmpty(customThirdLine) && (!TextUtils.isEmpty(customSecondLine) || customCommunityTag)) {
                            isExpanded = true;
                        }

                        if (isExpanded) {
                            setExpandedLayout();
                        } else {
                            setCompactLayout();
                        }

                        if (!TextUtils.isEmpty(customFirstLine)) {
                            tvFirstLine.setVisibility(View.VISIBLE);
                            tvFirstLine.setText(customFirstLine);
                            // An unparsable color is ignored, keeping the layout's color; a size
                            // of 0 keeps the layout's size, and any other size is taken in sp,
                            // TextView's default unit.
                            if (!TextUtils.isEmpty(customFirstLineColor)) {
                                try {
                                    tvFirstLine.setTextColor(Color.parseColor(customFirstLineColor));
                                } catch (Exception e) {}
                            }
                            if (customFirstLineSize != 0) {
                                tvFirstLine.setTextSize(customFirstLineSize);
                            }
                        } else {
                            tvFirstLine.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(customSecondLine)) {
                            tvSecondLine.setVisibility(View.VISIBLE);
                            tvSecondLine.setText(customSecondLine);
                            if (!TextUtils.isEmpty(customSecondLineColor)) {
                                try {
                                    tvSecondLine.setTextColor(Color.parseColor(customSecondLineColor));
                                } catch (Exception e) {}
                            }
                            if (customSecondLineSize != 0) {
                                tvSecondLine.setTextSize(customSecondLineSize);
                            }
                        } else {
                            tvSecondLine.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(customThirdLine)) {
                            tvThirdLine.setVisibility(View.VISIBLE);
                            tvThirdLine.setText(customThirdLine);
                            if (!TextUtils.isEmpty(customThirdLineColor)) {
                                try {
                                    tvThirdLine.setTextColor(Color.parseColor(customThirdLineColor));
                                } catch (Exception e) {}
                            }
                            if (customThirdLineSize != 0) {
                                tvThirdLine.setTextSize(customThirdLineSize);
                            }
                        } else {
                            tvThirdLine.setVisibility(View.GONE);
                        }

                        setCommunityTagVisible(customCommunityTag);
                    } else if (!TextUtils.isEmpty(number)) {
                        setCompactLayout();

                        if (displayContact) {
                            String contactName = Utils.getContactName(context, number);
                            if (!TextUtils.isEmpty(contactName)) {
                                needsSearch = false;
                                // Source 3 with the cache skipped matches neither branch in
                                // getLineColor, so a contact name always gets the fixed default
                                // color.
                                tvFirstLine.setTextColor(Color.parseColor(getLineColor(3, 0, false)));
                                setLines(contactName, number);
                            } else {
                                setLines(number, getString(R.string.calldialog_searching));
                            }
                        } else {
                            setLines(number, getString(R.string.calldialog_searching));
                        }
                    } else {
                        // An empty number is shown as a private number; there is nothing to
                        // search, so the final text is set at once.
                        setCompactLayout();

                        needsSearch = false;
                        setLines(getString(R.string.calldialog_private_number), getString(R.string.calldialog_no_search_result));
                    }
                }

                // Runs only when nothing above has settled the text; the placeholder third line
                // stays until a callback replaces it.
                if (needsSearch && !TextUtils.isEmpty(number)) {
                    try {
                        String numberForSearch = number;
                        WCApiManager.getInstance(context).whoscallSearch(numberForSearch, country, language, new SearchCallback() {
                            @Override
                            public void onResult(WCSearchResult wcSearchResult) throws Exception {
                                // A null result or source 0 counts as no match; only the
                                // third-line placeholder is replaced, and the number stays on the
                                // first line.
                                if (wcSearchResult != null && wcSearchResult.getSource() != 0) {
                                    String displayName = wcSearchResult.getName();
                                    String displayCategory = null;

                                    // dialog-specific name and category, looked up reflectively
                                    try {
                                        // Any failure in the lookup or the calls is swallowed,
                                        // keeping whatever name and category were set before it,
                                        // at worst the plain name and no category.
                                        Class[] cArg = new Class[0];
                                        Class<?> cls = Class.forName("com.evberia.whoscallsdk.object.WCSearchResult");
                                        Method getDialogName = cls.getDeclaredMethod("getDialogName", cArg);
                                        Method getDialogCategory = cls.getDeclaredMethod("getDialogCategory", cArg);

                                        if (getDialogName != null && getDialogCategory != null) {
                                            displayName = (String) getDialogName.invoke(wcSearchResult, null);
                                            displayCategory = (String) getDialogCategory.invoke(wcSearchResult, null);
                                        }
                                    } catch (Exception e) {}

                                    // The window grows to the expanded height for every match,
                                    // including the two-line else branch below.
                                    setExpandedLayout();

                                    // The full three-line view is used when both name and category
                                    // exist, and always for source 1, which also shows the
                                    // community tag. E.g. source 2 with a name but no category
                                    // falls to the else branch and shows the name over the number.
                                    if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(displayCategory) || (wcSearchResult.getSource() == 1)) {
                                        if (!TextUtils.isEmpty(displayName)) {
                                            tvFirstLine.setVisibility(View.VISIBLE);
                                            // Checking the cache lets colors stored by
                                            // putLineColor override the defaults for this source
                                            // and line.
                                            tvFirstLine.setTextColor(Color.parseColor(getLineColor(wcSearchResult.getSource(), 0, true)));
                                            tvFirstLine.setText(displayName);
                                        } else {
                                            tvFirstLine.setVisibility(View.GONE);
                                        }

                                        if (!TextUtils.isEmpty(displayCategory)) {
                                            tvSecondLine.setVisibility(View.VISIBLE);
                                            tvSecondLine.setTextColor(Color.parseColor(getLineColor(wcSearchResult.getSource(), 1, true)));
                                            tvSecondLine.setText(displayCategory);
                                        } else {
                                            tvSecondLine.setVisibility(View.GONE);
                                        }

                                        tvThirdLine.setVisibility(View.VISIBLE);
                                        tvThirdLine.setText(number);
                                        setCommunityTagVisible(wcSearchResult.getSource() == 1);
                                    } else {
                                        tvFirstLine.setTextColor(Color.parseColor(getLineColor(wcSearchResult.getSource(), 0, true)));
                                        setLines(displayName, number);
                                        setCommunityTagVisible(false);
                                    }
                                } else {
                                    tvThirdLine.setText(R.string.calldialog_no_search_result);
                                    setCommunityTagVisible(false);
                                }
                            }

                            @Override
                            public void onError(int errorCode) throws Exception {
                                // Without network the code is not shown; otherwise it is formatted
                                // into the error string, e.g. errorCode 500 is inserted as "500".
                                if (!Utils.hasNetwork(context)) {
                                    tvThirdLine.setText(R.string.calldialog_no_internet);
                                } else {
                                    tvThirdLine.setText(String.format(getString(R.string.calldialog_search_error), String.valueOf(errorCode)));
                                }
                            }
                        });
                    } catch (Exception e) {
                        // If the search cannot start, the searching placeholder stays on screen.
                        e.printStackTrace();
                    }
                }

                dialogView.setOnClickListener(null);
                ((CallDialogLinearLayout) dialogView).setup(null, new CallDialogLinearLayout.DragHandler() {
                    @Override
                    public boolean canStartDrag(Object dragData) {
                        return true;
                    }

                    @Override
                    public void onSwipeDismissed(View draggedView, Object dragData) {
                        // A swipe-away ends the service the same way the close button does.
                        stopSelf();
                    }
                });
                ((CallDialogLinearLayout) dialogView).setDragCallbacks(new CallDialogLinearLayout.DragCallback() {
                    @Override
                    public void onDrag(float dragY) {
                        // E.g. a drag that began at y 200 and moved by -50 gives y 150; the value
                        // is saved on every move, so the next dialog opens there.
                        layoutParams.y = (int) (dragStartY + dragY);
                        WCApiManager.getInstance(context).putPrefInt("wccalldialog_position_y", layoutParams.y);

                        if (dialogView != null && windowManager != null) {
                            windowManager.updateViewLayout(dialogView, layoutParams);
                        }
                    }

                    @Override
                    public void onDragStart() {
                        // Captured once per drag so onDrag can add its offset to a fixed base.
                        dragStartY = layoutParams.y;
                    }
                });
            } else {
                // no intent
                stopSelf();
            }
        } catch (SecurityException e) {
            stopSelf();
        } catch (WindowManager.BadTokenException e) {
            stopSelf();
        }

        // The default implementation's return value decides whether the system restarts the
        // service; after such a restart the intent can be null, which the branch above handles by
        // stopping.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // removeView can throw when the view is no longer attached, e.g. after onStartCommand
        // removed it and then failed; the error is ignored so that super.onDestroy still runs.
        try {
            if (dialogView != null) {
                windowManager.removeView(dialogView);
                dialogView = null;
            }
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    /**
     * Sets the window to 95 dp and the three-row block's top margin to 21 dp, where
     * setExpandedLayout uses 110 dp and 18 dp. Both helpers need context, layoutParams and the
     * bound views that onStartCommand sets up.
     */
    private void setCompactLayout() {
        layoutParams.height = dpToPx(context, 95);

        if (dialogView != null && windowManager != null) {
            ((CallDialogLinearLayout) dialogView).setInternalMainHeight(layoutParams.height);
            // The window only takes the new height once updateViewLayout is called with the edited
            // params.
            windowManager.updateViewLayout(dialogView, layoutParams);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v3RowLayout.getLayoutParams();
        lp.setMargins(lp.leftMargin, dpToPx(context, 21), lp.rightMargin, lp.bottomMargin);
    }

    final void setExpandedLayout() {
        layoutParams.height = dpToPx(context, 110);

        if (dialogView != null && windowManager != null) {
            ((CallDialogLinearLayout) dialogView).setInternalMainHeight(layoutParams.height);
            windowManager.updateViewLayout(dialogView, layoutParams);
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v3RowLayout.getLayoutParams();
        lp.setMargins(lp.leftMargin, dpToPx(context, 18), lp.rightMargin, lp.bottomMargin);
    }

    final void setCommunityTagVisible(boolean status) {
        tvCommunityTag.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a hex color string. With checkCache, a non-empty cached value wins; an empty or
     * absent one falls through to the fixed color for source 1 or 2, or to the default for any
     * other source. line only affects the cache key.
     */
    static String getLineColor(int source, int line, boolean checkCache) {
        String color;

        if (checkCache && colorCache.containsKey(source + "_" + line)) {
            color = colorCache.get(source + "_" + line);
            if (!TextUtils.isEmpty(color)) {
                return color;
            }
        }

        if (source == 1) {
            color = "#f44537";
        } else if (source == 2) {
            color = "#16bc06";
        } else {
            color = "#dddddd";
        }

        return color;
    }

    private static int dpToPx(Context context, float f) {
	    // The cast truncates, e.g. density 1.5 × 95 = 142.5 gives 142.
	    return (int) (context.getResources().getDisplayMetrics().density * f);
    }

    public static void putLineColor(int source, int line, String color) {
        if (colorCache == null) {
            colorCache = new HashMap<>();
        }

        // Storing an empty string does not override anything, because getLineColor treats an empty
        // cached value as absent.
        colorCache.put(source + "_" + line, color);
    }
}
