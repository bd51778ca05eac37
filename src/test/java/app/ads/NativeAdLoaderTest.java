/*
 * Robolectric tests that build a NativeAdLoader over a bare FrameLayout for the splash ad unit and
 * check the slot it renders into. A supplied StaticNativeAd fills the title, body and
 * call-to-action views and makes the frame visible. The close button and cancel hide the frame,
 * and after destroy showContainer no longer shows it.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.nativeads.StaticNativeAd;
import com.pelmetro.callfilter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout adFrame = new FrameLayout(context);
    private final NativeAdLoader loader =
            new NativeAdLoader(context, adFrame, AdConfig.INSTANCE.getAdUnitId(AdUnit.SplashAd.INSTANCE));

    @Test
    public void suppliedAdIsRenderedIntoTheSlotViews() {
        // Starting hidden shows that show itself turns the frame visible.
        adFrame.setVisibility(View.GONE);
        loader.show(ad("Caller ID plus", "Names for unknown numbers"));

        assertEquals(View.VISIBLE, adFrame.getVisibility());
        assertEquals("Caller ID plus", text(R.id.tv_nativeAdTitle));
        assertEquals("Names for unknown numbers", text(R.id.tv_nativeAdBody));
        // The ad sets no call-to-action text, so the view holds the default_cta_text string.
        assertEquals(context.getString(R.string.default_cta_text), text(R.id.tv_nativeCTA));
    }

    @Test
    public void closeButtonAndCancelHideTheSlotUntilShownAgain() {
        loader.show(ad("Caller ID plus", ""));
        adFrame.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, adFrame.getVisibility());

        loader.showContainer();
        assertEquals(View.VISIBLE, adFrame.getVisibility());
        loader.cancel();
        assertEquals(View.GONE, adFrame.getVisibility());
        // Once destroyed, the loader leaves the frame hidden when asked to show it.
        loader.destroy();
        loader.showContainer();
        assertEquals(View.GONE, adFrame.getVisibility());
    }

    private String text(int id) {
        return ((TextView) adFrame.findViewById(id)).getText().toString();
    }

    private static StaticNativeAd ad(String title, String text) {
        // An anonymous subclass with only a title and body set; every other field keeps its
        // default.
        StaticNativeAd ad = new StaticNativeAd() { };
        ad.setTitle(title);
        ad.setText(text);
        return ad;
    }
}
