/*
 * Shows the bundled FAQ page in a full-screen WebView with JavaScript on. While the URL contains
 * "#", meaning an anchor inside the page is shown, the back key or c() goes back and reloads
 * instead of leaving. Otherwise back keys get their default handling.
 */
package com.pelmetro.callfilter;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Locale;

public class FAQActivity extends androidx.appcompat.app.AppCompatActivity implements Runnable {

    WebView webView;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        (webView = new WebView(this)).getSettings().setJavaScriptEnabled(true);
        // The user agent is set to the locale string, for example "en_US", so the page can see the
        // device locale.
        webView.getSettings().setUserAgentString(
            Locale.getDefault().toString());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new WebViewSetup(this).run();
        }

        setContentView(webView);
        // onCreate runs on the UI thread, so runOnUiThread calls run() at once and the page starts
        // loading here.
        runOnUiThread(this);
        n.b().a(true);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
              // is anchor jumping?
              && webView.getUrl().contains("#")) {
          webView.goBack();
          webView.reload();
          return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the key-down of back while on an anchor keeps default back handling from
        // starting. onKeyUp then performs the go-back-and-reload.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
              // is anchor jumping?
              && webView.getUrl().contains("#")) {
          return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same anchor rule as the back key, but without an anchor it finishes the activity. It returns
     * true either way.
     */
    public final boolean c() {
      // is anchor jumping?
      if (webView.getUrl().contains("#")) {
        // if yes, then return to toc page
        webView.goBack();
        webView.reload();
      } else {
        finish();
      }
      return true;
    }
    @Override
    public void run() {
        webView.loadUrl("file:///android_asset/faq.html");
    }
}
