/*
 * Drives the number and code screens against a local ClaimApiServer that records the messages it
 * would send. A valid number yields one message with a four-digit code; after a wrong code has
 * shown the error, typing that code finishes the screen and sets sms_verification_status to 1.
 * Invalid numbers get the sms_fail toast with no message sent. Each test gets a fresh server and
 * settings, and await pumps the main looper while background work runs.
 */
package com.pelmetro.callfilter.verification;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelmetro.callfilter.R;
import com.pelmetro.callfilter.verification.number.NumberVerifyActivity;
import com.pelmetro.callfilter.verification.sms.SmsVerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.compat.PrefsUtils;
import app.list.AppSettings;
import app.resource.ViewIds;
import claim.ClaimApiServer;
import standin.Https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone-number verification against the claim API stand-in (stubs/claim), reached at the URL the
 * code gives through the hosts file (pom.xml) and the run's trust store (standin.Https).
 */
@RunWith(RobolectricTestRunner.class)
public class NumberVerificationTest {
    /**
     * Static so it is built once per class, in makeTrustStore, and handed to each test's server.
     */
    private static File keyStore;
    private ClaimApiServer server;

    @BeforeClass
    public static void makeTrustStore() throws Exception {
        keyStore = Https.keyStore();
    }

    @Before
    public void startServer() throws Exception {
        // a fresh install: the settings singleton outlives a Robolectric test, so it is rebuilt
        AppSettings.instance = null;
        // 443 is the default HTTPS port, so https URLs without a port reach this server.
        server = new ClaimApiServer(443, keyStore);
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping after each test frees the port for the next test's server.
        server.stop();
    }

    /**
     * Polls the condition for up to 10000 ms, idling the main looper every 20 ms so callbacks
     * posted from background work get run; a condition that turns true after about 2 s ends the
     * loop after roughly 100 rounds. The closing idle runs what was posted as the condition turned
     * true. A timeout returns quietly, leaving the caller's assertions to fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void validNumberGetsACodeThatVerifiesItAndAWrongCodeIsRefused() throws Exception {
        NumberVerifyActivity numberScreen = Robolectric.buildActivity(NumberVerifyActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_phone_number)).setText("91234567");
        numberScreen.findViewById(R.id.btn_request).performClick();
        await(() -> shadowOf(numberScreen).peekNextStartedActivityForResult() != null);

        assertEquals(1, server.sentMessages().size());
        // Takes the four digits that end the message before one trailing space: a message ending
        // in 'code 4821 ' gives 4821.
        Matcher found = Pattern.compile("(\\d{4}) $").matcher(server.sentMessages().get(0));
        assertTrue(found.find());
        String code = found.group(1);
        // This call consumes the recorded start; the same intent then launches the code screen, so
        // that screen gets its extras.
        Intent next = shadowOf(numberScreen).getNextStartedActivityForResult().intent;
        assertEquals(SmsVerifyActivity.class.getName(), next.getComponent().getClassName());

        SmsVerifyActivity codeScreen = Robolectric.buildActivity(SmsVerifyActivity.class, next).setup().get();
        EditText codeField = codeScreen.findViewById(ViewIds.edt_sms);
        View codeError = codeScreen.findViewById(ViewIds.tv_code_error);
        // A wrong code that always differs from the real one: 1111 when the real code is 0000,
        // else 0000.
        codeField.setText(code.equals("0000") ? "1111" : "0000");
        // No submit button is pressed: entering the text alone is what starts the check.
        await(() -> codeError.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, codeError.getVisibility());
        assertNotEquals(1, AppSettings.getInstance().getInt("sms_verification_status"));

        codeField.setText(code);
        await(codeScreen::isFinishing);
        assertTrue(codeScreen.isFinishing());
        assertEquals(1, AppSettings.getInstance().getInt("sms_verification_status"));
    }

    @Test
    public void invalidNumberIsRefusedBeforeAnyRequest() throws Exception {
        NumberVerifyActivity numberScreen = Robolectric.buildActivity(NumberVerifyActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_phone_number)).setText("11111111");
        numberScreen.findViewById(R.id.btn_request).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sms_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(server.sentMessages().isEmpty());
    }

    @Test
    public void tooShortNumberOfARegionWithoutALengthRuleIsRefusedBeforeAnyRequest() throws Exception {
        PrefsUtils.putString("verifying_country", "us");
        PrefsUtils.putString("verifying_country_code", "1");
        NumberVerifyActivity numberScreen = Robolectric.buildActivity(NumberVerifyActivity.class).setup().get();
        ((EditText) numberScreen.findViewById(R.id.et_phone_number)).setText("5");
        // The button is enabled for a single digit, so the refusal has to come from the click's
        // own check.
        assertTrue(numberScreen.findViewById(R.id.btn_request).isEnabled());
        numberScreen.findViewById(R.id.btn_request).performClick();
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sms_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(server.sentMessages().isEmpty());
    }
}
