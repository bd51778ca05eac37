package com.pelmetro.callfilter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): launches the app as Android would, with the Application from the
 * manifest and then the activity of its MAIN/LAUNCHER filter, follows the activities it starts,
 * prints the visible texts of the screen it ends on and saves a screenshot.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.onboarded=true]
 * (not a test: its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The database key comes from the o-jni stand-in's setting; a run without one gets a local key.
        if (System.getProperty("callfilter.ojni.dbKey") == null) {
            System.setProperty("callfilter.ojni.dbKey", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case.
        if (Boolean.getBoolean("start.onboarded")) {
            // a later start: the onboarding was finished on an earlier one
            new File(app.getFilesDir(), "pass_intro").createNewFile();
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first MAIN/LAUNCHER activity found; with none, get(0) throws. NEW_TASK matches
        // how a launcher starts an app.
        Intent intent = new Intent(launcher).setClassName(app, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Activity shown = null;
        // Follows at most 10 activities, so activities that keep starting each other cannot hold
        // the run forever.
        for (int i = 0; i < 10 && intent != null; i++) {
            System.out.println("Activity: " + intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            // As on a device, an activity that finishes in onCreate is not started or resumed.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            Activity activity = controller.get();
            // Four seconds of looper time lets timed hand-offs, such as a splash delay, fire
            // before the next started activity is read.
            ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
            // Keeps the last activity still open. A finishing one is kept only while nothing else
            // was shown, so a screen always exists to capture.
            if (!activity.isFinishing() || shown == null) {
                shown = activity;
            }
            // Intents started by the activity itself are read first, then those started through
            // the application context.
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            // An intent with no component targets another app and cannot be built here, so the
            // chain ends.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("(outside the app) " + intent);
                intent = null;
            }
        }

        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getName());
        printTexts(root);

        // Drawing needs a measured and laid-out tree. Fixing both to 1080×1920 px gives
        // screenshots of one size on every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.screenshot property chooses the file; relative paths resolve against the
        // working directory.
        File png = new File(System.getProperty("start.screenshot", "target/start-screenshot.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Depth-first print of non-empty TextView texts. A view that is not VISIBLE is skipped along
     * with everything inside it.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
