/*
 * Shows a web page inside a fragment, configured from its argument extras: a title resource, the
 * URL, a JavaScript switch and whether to offer an "open in another app" menu item. onCreateView
 * picks the toolbar title, inflates the layout, configures the WebView settings, and attaches a
 * chrome client that drives the progress bar and page-title updates. It also attaches a key
 * listener that maps Back to in-page history, then loads the URL. The webView and url fields are
 * shared with the options-menu handler and with onDestroy, which releases the WebView.
 * updateToolbarTitle restyles the host toolbar's title and shrinks its text when it would not fit.
 */
package com.pelmetro.callfilter.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;

import app.compat.SdkVersion;

import app.permission.ToolbarActivity;

public class WebViewContentFragment extends Fragment implements SingleFragmentActivity.ActionBarConfig {
    /**
     * True when no title resource was passed; only then do page titles reported by the WebView
     * replace the app name in the toolbar.
     */
    public boolean usingAppTitle = false;
    public String title = null;
    public WebView webView = null;
    public String url = null;

    @Override
    public boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    public int getTitleRes2() {
        Bundle args = getArguments();
        // Falls back to the app name resource both when there are no arguments and when
        // "extra_title_id" is absent.
        return args != null ? args.getInt("extra_title_id", R.string.app_name) : R.string.app_name;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Bundle args = getArguments();
        if (args != null) {
            // Item id 0 in group 1 is the id that onOptionsItemSelected matches; it is added only
            // when the caller set "extra_show_native_browser_menu".
            if (args.getBoolean("extra_show_native_browser_menu", false) && menu != null) {
                menu.add(1, 0, 0, R.string.open_url_by_external_app);
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();

        // With no arguments or an empty URL the fragment has no view and webView stays null, which
        // the null checks in onDestroy and onOptionsItemSelected tolerate.
        if(args == null)
            return null;

        int titleId = args.getInt("extra_title_id", 0);
        // A missing extra reads as 0, so the app name is shown as a placeholder and usingAppTitle
        // lets onReceivedTitle swap in the page's own title once it arrives.
        if(titleId > 0) {
            usingAppTitle = false;
            title = getString(titleId);
        } else {
            usingAppTitle = true;
            title = getString(R.string.app_name);
        }

        updateToolbarTitle(title);

        url = args.getString("extra_url");
        if(TextUtils.isEmpty(url))
            return null;

        View view = inflater.inflate(R.layout.fragment_webview_layout, container, false);

        webView = view.findViewById(R.id.web_view_container);

        final WebSettings settings = webView.getSettings();

        if(settings != null) {
            settings.setJavaScriptEnabled(args.getBoolean("extra_enable_javascript", false));

            // For one specific site, an initial scale of 1 with overview mode and a wide viewport
            // opens the page zoomed out to the screen width.
            if (url.contains("hkjunkcall.com")) {
                webView.setInitialScale(1);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
            }

            settings.setUserAgentString(settings.getUserAgentString() + " mobile android");
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);

            // Pinch zoom stays enabled, but on versions passing this check the on-screen zoom
            // buttons are hidden.
            if (SdkVersion.isHoneycombMr1OrLater()) {
                settings.setDisplayZoomControls(false);
            }
        }

        final ProgressBar progressBar = view.findViewById(R.id.web_load_progress);

        // The bar works in percent, matching the 0–100 values that onProgressChanged reports.
        progressBar.setMax(100);
        progressBar.setProgress(0);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                progressBar.setProgress(newProgress);

                // At 100 the bar is hidden after a 500 ms delay so the full bar is briefly
                // visible; any lower value shows it again, so a new navigation brings it back.
                if (newProgress == 100)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE); //progressBar hide
                        }
                    }, 500);

                else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);    //progressBar show
                    }
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String See) {
                super.onReceivedTitle(view, See);

                // Only the placeholder app-name title is replaced; an explicit title resource is
                // kept.
                if(usingAppTitle) {
                    updateToolbarTitle(See);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default, which returns false, so links load inside this WebView
                // rather than in another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both DOWN and UP are consumed while there is history, but goBack runs only on
                // UP, so one press steps back exactly one page; with no history the key falls
                // through to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if(webView != null && webView.canGoBack())
                        {
                            return true;
                        }
                    } else if(event.getAction() == KeyEvent.ACTION_UP) {
                        if(webView != null && webView.canGoBack())
                        {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        webView.loadUrl(url);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying frees the WebView's resources; nulling the field makes the key listener and
        // menu handler skip it afterwards.
        if(webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item == null)
            return false;

        if(item.getItemId() == 0) {
            if(webView != null) {
                // The page's original URL is used, falling back to the URL from the arguments when
                // the WebView reports none.
                String targetUrl = webView.getOriginalUrl();
                if(TextUtils.isEmpty(targetUrl))
                    targetUrl = url;

                if(!TextUtils.isEmpty(targetUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(targetUrl));
                    // Opens the URL in whatever app handles ACTION_VIEW for it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            // The handler returns false whether or not it started an activity.
            return false;
        }
        return false;
    }

    public final void updateToolbarTitle(String See) {

        // The title is set only when the host is a ToolbarActivity with a toolbar helper;
        // otherwise the call does nothing.
        if(!(getActivity() instanceof ToolbarActivity)) {
            return;
        }

        ToolbarActivity toolbarActivity = (ToolbarActivity)getActivity();

        if(toolbarActivity.getToolbarHelper() == null)
            return;

        toolbarActivity.getToolbarHelper().setTitle(See);

        android.widget.TextView titleView = toolbarActivity.getToolbarHelper().getTitleView();

        if(titleView == null)
            return;

        // Clears padding and top margin, centres the text vertically and allows two lines ending
        // in an ellipsis.
        titleView.setPadding(0,0,0,0);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        if(titleView.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)titleView.getLayoutParams();
            params.topMargin = 0;
            params.gravity = Gravity.CENTER_VERTICAL;
        } else {
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            if(titleView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)titleView.getLayoutParams();
                params.topMargin = 0;
            }
        }

        // Width is 0 before layout, so the text size is left unchanged on an early call.
        int w = titleView.getWidth();

        if( w > 0) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            Paint textPaint = titleView.getPaint();

            int measured = (int)textPaint.measureText(See);

            // measureText measures one unbroken line; for example, if the 18 dp title measures 320
            // px in a 300 px wide view, it drops to 15 dp.
            if(measured > w) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            }
        }
    }
}
