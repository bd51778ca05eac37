/*
 * Hosts the main screen: a bottom navigation bar driven by a Navigation Component controller, plus
 * the prompts around it. onCreate sends dial intents to a call-transfer screen; for any other
 * launch it sends users who have not finished onboarding to the onboarding activity. It then opens
 * a Realm kept until onDestroy, inflates the layout, sets up navigation and registers guides 2, 4
 * and 8 with UserGuideManager, which calls back into shouldShowGuide. onStart either requests the
 * update status or shows the force-update dialog again, and handles FCM push extras; onResume
 * hides the launch cover after 3 seconds and removes any battery hint. The battery-optimization,
 * overlay and notification-listener prompts each mark their guide id as shown when they end.
 */
package com.pelmetro.callfilter;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.Analytics2;
import app.analytics.Analytics3;
import app.binding.ActivityMainBinding;
import app.compat.AppLogger;
import app.compat.AppUtils;
import app.compat.CallUtils;
import app.compat.PermissionHelper;
import app.compat.SdkVersion;
import app.compat.WelmeRaUpdater;
import app.compat.ToastUtil;
import app.data.RealmHelper;
import app.dialog.SimpleAppDialog;
import app.dialog2.BaseDialog;
import app.helpers.BackPressHelper;
import app.helpers.DeepLinkHelper;
import app.helpers.DeviceEnvironment;
import app.helpers.NotificationHelper;
import app.helpers.PermissionTipOverlay;
import app.helpers.UserGuideManager;
import app.onboard.OnBoardWorkFlow;
import app.permission.ToolbarActivity;
import app.prefs.PrefStore;
import app.resource.PermissionResult;
import app.tasks.BackgroundTasks;
import topic.TopicStore;
import app.billing.ConnectivityUtils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.pelmetro.callfilter.activity.SingleFragmentActivity;
import com.pelmetro.callfilter.activity.SystemSettingsResultActivity;
import com.pelmetro.callfilter.dialog.BasicSystemWarningDialog;
import com.pelmetro.callfilter.dialog.ForceUpdateDialog;
import com.pelmetro.callfilter.intro.OnBoardWorkActivity;
import com.pelmetro.callfilter.ui.record.CallFilterMainFragment;
import com.pelmetro.callfilter.widget.AppUpdateChecker;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 주요 기능들에 접근할 수 있는 메인 화면<br/>
 * <p>
 * BottomNavigationView로 각각 독립한 화면들로 갈 수 있도록 구성
 */
public class MainActivity extends ToolbarActivity implements RealmHelper.RealmProvider, CallFilterMainFragment.OnMainViewReadyListener, UserGuideManager.GuideCondition {
    /**
     * Log tag used by the Realm error path in onCreate.
     */
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Created in onCreate and nulled in onDestroy; while it is set, onBackPressed first offers the
     * back press to it and skips the default handling when it reports the press as consumed.
     */
    public BackPressHelper backHandler = null;

    /**
     * activity가 onDestroy될 때까지 동일한 인스턴스를 활용
     */
    public Realm realm = null;

    /**
     * Filled in onCreate before setupNavigation, which reads navView from it, so navigation setup
     * must stay after the inflate.
     */
    public ActivityMainBinding binding = null;

    /**
     * Starts at None so the first onStart asks for the status. After ForceUpdate, each later
     * onStart shows the dialog again without a new check. Any other non-None value causes no
     * further check while this instance lives.
     */
    public AppUpdateChecker.UpdateStatus updateState = AppUpdateChecker.UpdateStatus.None;

    /**
     * Created lazily by showBatteryOptimizationHint and nulled by dismissBatteryHint, so a
     * non-null value means a hint overlay is currently attached.
     */
    public PermissionTipOverlay batteryHintView;

    /**
     * update check 상태에 따라 동작
     */
    private void applyUpdateState(AppUpdateChecker.UpdateStatus state) {
        // Stored before any dialog so onStart can choose between re-checking and re-showing on
        // later starts.
        updateState = state;

        if (AppUpdateChecker.UpdateStatus.ForceUpdate.equals(state)) {
            // 강제 업데이트 상태
            showForceUpdateDialog();

        } else if (AppUpdateChecker.UpdateStatus.SuggestToUpdate.equals(state)) {
            // 업데이트 권고 상태
            if (!AppUpdateChecker.getInstance().isSuggestUpdateDismissed()) {
                // Opens the update screen through SingleFragmentActivity with request code 1, only
                // when the suggestion has not been dismissed.
                SingleFragmentActivity.startUpdateActivity(this, 1);

                // 다음에 또 바로 업데이트 권고 화면이 뜨지 않도록 권고한 버전을 기록
                final String remoteVersion = AppUpdateChecker.getInstance().getRemoteLatestVersion();
                PrefStore.getInstance().putString("prefLastSuggestUpdateVersion", remoteVersion);
            }
        }
    }

    /**
     * launh view가 더 이상 필요 없을 경우 hide처리<br/>
     * 1회만 쓰면 되기 때문에 visibiility를 GONE으로 처리<br/>
     */
    private void hideLaunchView() {
        // Setting GONE again on an already hidden view changes nothing, so repeated calls from
        // each onResume are harmless.
        findViewById(R.id.fl_launch_view).setVisibility(View.GONE);
    }

    private void hideLaunchViewOnUiThread() {
        // runOnUiThread runs the hide at once when called on the main thread and posts it
        // otherwise, so this wrapper can be called from any thread.
        runOnUiThread(this::hideLaunchView);
    }

    /**
     * bottom navigation view를 구성하기 위해 가져온 fragment들이 변경될 경우 해당 menu id로 이동
     */
    public static boolean navigateForMenuItem(NavController navController, MenuItem item) {
        // Every branch pops back to the dashboard so it stays the single base entry. Example: with
        // dashboard→A→B, choosing the info center pops A and B and pushes it over the dashboard
        // with JS enabled, fragment type 10 and the push URL. Choosing the dashboard pops
        // inclusively, so exactly one dashboard entry stays. Returning true tells
        // BottomNavigationView to mark the item as selected.
        if (item.getItemId() == R.id.navigation_info_center) {
            Bundle args = new Bundle();

            args.putBoolean("extra_enable_javascript", true);
            args.putInt("extra_fragment_type", 10);
            args.putString("extra_url", AppUtils.buildPushUrl());

            NavOptions.Builder option = new NavOptions.Builder()
                    .setPopUpTo(R.id.navigation_dashboard, false);
            navController.navigate(item.getItemId(), args, option.build());
        } else if (item.getItemId() == R.id.navigation_dashboard) {
            // bottom navigation 에서 dashboard는 쌓이지 않도록 지정
            NavOptions.Builder option = new NavOptions.Builder()
                    .setPopUpTo(R.id.navigation_dashboard, true);
            navController.navigate(item.getItemId(), null, option.build());
        } else {
            NavOptions.Builder option = new NavOptions.Builder()
                    .setPopUpTo(R.id.navigation_dashboard, false);
            navController.navigate(item.getItemId(), null, option.build());
        }
        return true;
    }

    /**
     * AppUpdateChecker에게 업데이트 상태를 가져오도록 요청<br/>
     */
    public final void observeUpdateState() {
        // applyUpdateState is passed as the callback through which the checker reports the status.
        AppUpdateChecker.getInstance().checkUpdateStatus(this, this::applyUpdateState);
    }

    public final void checkBatteryOptimizationHint() {
        // The hint is shown only when PermissionHelper.ensureBatteryExemption returns true.
        if (PermissionHelper.ensureBatteryExemption(this)) {
            showBatteryOptimizationHint();
        }
    }

    public final void dismissUpdateDialog() {
        ForceUpdateDialog.dismissCurrent();
    }


    public final void dismissBatteryHint() {
        // The field is cleared after removal, so a second call does nothing. Because onResume
        // calls this, coming back from the settings screen removes the hint and shows a toast
        // saying whether optimization is now ignored.
        PermissionTipOverlay hintView = batteryHintView;

        if (hintView != null) {
            hintView.removeTipView();
            batteryHintView = null;

            ToastUtil.showToast(MainActivity.this,
                    PermissionHelper.isBatteryOptimizationIgnored()
                            ? R.string.toast_ignore_battery_optimization_allow
                            : R.string.toast_ignore_battery_optimization_reject,
                    Toast.LENGTH_SHORT
            );
        }
    }

    /**
     * dial intent로부터 넘어온 url을 처리
     *
     * @param uri dial intent url
     */
    public final void openTransferCallScreen(final Uri uri) {
        // On unsupported SDK levels this returns without opening anything; onCreate shows the
        // call-log dial dialog in that case instead.
        if (!SdkVersion.isSdkLevelSupported()) {
            return;
        }

        Analytics3.trackCallLogTab(3, 0);

        final Intent intent = new Intent();
        // Fragment type 22 is hosted by SingleFragmentActivity with neither action bar nor ads.
        intent.setClass(this, SingleFragmentActivity.class);
        intent.putExtra("extra_show_actionbar", false);
        intent.putExtra("extra_enable_admob", false);
        intent.putExtra("extra_fragment_type", 22);

        // The dial data can be absent, in which case the extra is left out.
        if (uri != null) {
            intent.putExtra("extra_transfer_call", uri.toString());
        }

        startActivity(intent);
    }

    /**
     * fragment 로딩 및 bottom bar 합성<br/>
     */
    public final void setupNavigation() {
        final BottomNavigationView navView = binding.navView;

        final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment_activity_main);
        NavigationUI.setupWithNavController(navView, navController);

        // setupWithNavController installs its own selection listener; setting this one afterwards
        // replaces it, so every tap goes through navigateForMenuItem's back-stack rules. If the
        // two calls were swapped, this listener would be overwritten.
        navView.setOnNavigationItemSelectedListener(item -> navigateForMenuItem(navController, item));
    }

    public final void showForceUpdateDialog() {
        // The dialog can only be left through the update button: it has no close button and
        // ignores outside touches.
        final ForceUpdateDialog dialog = new ForceUpdateDialog(this.getApplicationContext());
        dialog.setCloseButtonVisible(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBannerVisible(false);
        // The button opens the store listing and dismisses the dialog. Because updateState stays
        // ForceUpdate, the next onStart shows the dialog again.
        dialog.setUpdateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update 버튼을 누를 경우 스토어로 이동하도록 한다.
                AppUtils.openAppInStore(MainActivity.this);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public final void showBatteryOptimizationHint() {
        final String msg = getString(R.string.ignore_battery_optimization_hint);

        // One overlay attached to root_view is reused, so repeated calls update the message
        // instead of stacking new views.
        if (batteryHintView == null) {
            batteryHintView = new PermissionTipOverlay(
                    (ViewGroup) findViewById(R.id.root_view)
            );
        }

        batteryHintView.showTip(msg);
    }

    public final void showNotificationAccessWarning() {
        // The first button opens the system-settings helper with request code 1001. The second
        // button and cancel show the reject toast. The dismiss listener marks guide 16 as shown.
        BasicSystemWarningDialog.Builder builder = new BasicSystemWarningDialog.Builder(this);

        BaseDialog dialog = builder.setTitleRes(R.string.noti_access_allow_title)
                .setMessageRes(R.string.noti_access_allow_content)
                .setListener(new BasicSystemWarningDialog.Callback() {
                    @Override
                    public void onSecondButtonClick() {
                        ToastUtil.showToast(MainActivity.this, R.string.toast_ignore_battery_optimization_reject, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFirstButtonClick() {
                        SystemSettingsResultActivity.startWithMessage(MainActivity.this,
                                1001
                                , R.string.allow_notification_listener_service_title
                                , R.string.noti_access_allow_hint);
                    }
                })
                .build();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.showToast(MainActivity.this, R.string.toast_ignore_battery_optimization_reject, Toast.LENGTH_SHORT);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UserGuideManager.getInstance().markGuideShown(16);
            }
        });
        // With the close button hidden, the dialog closes through a button, a cancel or a dismiss.
        dialog.setCloseButtonVisible(false);

        dialog.show();
    }

    /**
     * intent에서 공유하기 실행 요청이 있을 경우 처리하도록 한다.<br/>
     */
    public final boolean handleShareIntent(final Intent intent) {
        // Returns true only when the share flag extra is set. Removing the flag afterwards makes a
        // second pass over the same Intent return false instead of sharing again.
        if (intent == null) {
            return false;
        }

        boolean isRequested = intent.getBooleanExtra("intent_show_system_share_ui", false);

        if (!isRequested) {
            return false;
        }

        final String title = intent.getStringExtra("extra_share_title");
        final String message = intent.getStringExtra("extra_share_message");
        AppUtils.shareText(this, title, message);

        intent.removeExtra("intent_show_system_share_ui");

        return true;
    }

    public void requestOverlayPermission() {
        // When overlay permission is already granted, this returns without marking guide 8 as
        // shown.
        if (PermissionHelper.hasOverlayPermission()) {
            return;
        }

        // Requests SYSTEM_ALERT_WINDOW without a rationale. Either onNext or onCompleted marks
        // guide 8 as shown; onError marks nothing.
        CallFilterUtils
                .create(this)
                .permissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                .showRationale(false)
                .toObservable()
                .subscribe(new Subscriber<PermissionResult>() {
                    private void finished() {
                        UserGuideManager.getInstance().markGuideShown(8);

                    }

                    @Override
                    public void onCompleted() {
                        finished();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PermissionResult result) {
                        finished();
                    }
                });
    }

    /**
     * 가이드 내용을 분류해서 처리한다.<br/>
     */
    @Override
    public boolean shouldShowGuide(int guideId) {
        // True means the guide was handled. Guide 8 and guide 16 always return true, even when
        // nothing is shown. Guide 4 returns false when optimization is already ignored. Any other
        // id returns false.
        switch (guideId) {
            case 8: {
                requestOverlayPermission();
                return true;
            }
            case 4: {
                if (PermissionHelper.isBatteryOptimizationIgnored()) {
                    // 배터리 최적화 대상에서 이미 제외된 경우 guidance 표시할 필요 없이 끝난다
                    return false;
                }

                showIgnoreBatteryDialog();
                return true;
            }
            case 16: {
                if (!PermissionHelper.isNotificationListenerEnabled(this)) {
                    // 알림 받기 권한이 꺼진 경우에만 팝업 대상
                    showNotificationAccessWarning();
                }

                return true;
            }

            default:
                return false;
        }
    }

    public void showIgnoreBatteryDialog() {
        // This guard is needed here as well because onCreate and onNewIntent call this method
        // directly, not through shouldShowGuide.
        if (PermissionHelper.isBatteryOptimizationIgnored()) {
            return;
        }

        BasicSystemWarningDialog.Builder builder = new BasicSystemWarningDialog.Builder(this);

        // Built like the notification-access dialog. The first button re-runs the battery check
        // through recheckBatteryOptimization, and the dismiss listener marks guide 4 as shown.
        BaseDialog dialog = builder.setTitleRes(R.string.drawer_menu_ignore_battery_optimization)
                .setMessageRes(R.string.dialog_ignore_battery_optimization_msg)
                .setListener(new BasicSystemWarningDialog.Callback() {
                    @Override
                    public void onSecondButtonClick() {
                        ToastUtil.showToast(MainActivity.this, R.string.toast_ignore_battery_optimization_reject, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFirstButtonClick() {
                        recheckBatteryOptimization(MainActivity.this);
                    }
                })
                .build();

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.showToast(MainActivity.this, R.string.toast_ignore_battery_optimization_reject, Toast.LENGTH_SHORT);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UserGuideManager.getInstance().markGuideShown(4);
            }
        });
        dialog.setCloseButtonVisible(false);
        dialog.show();

    }

    /**
     * 배터리 최적화 제외 상태를 다시 확인한다.<br/>
     */
    public static void recheckBatteryOptimization(final MainActivity self) {

        // Takes the activity as a parameter so the dialog's anonymous callback can reach the
        // instance method.
        self.checkBatteryOptimizationHint();
    }

    /**
     * 첫 메인 화면이 나올 때 callback으로 받아서 처리
     */
    @Override
    public void onMainViewReady() {
        // The guide sequence starts only when the launch intent has no extra_caller or has it set
        // to 0.
        if (getIntent().getIntExtra("extra_caller", 0) == 0) {
            UserGuideManager.getInstance().showNextGuide();
        }
    }

    @Override
    public Realm getRealm() {
        // Null when opening Realm failed in onCreate or after onDestroy.
        return realm;
    }

    @Override
    public void onBackPressed() {
        if (backHandler != null && backHandler.dispatchBackPressed(getSupportFragmentManager())) {
            // handle by back handler
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dial check comes first, so dial launches skip the onboarding check entirely.
        if (CallUtils.INSTANCE.isDialIntent(this)) {
            // dial 화면에서 특정 번호 전화 요청인 경우 특정 fragment로 보낸다
            if (SdkVersion.isSdkLevelSupported()) {
                openTransferCallScreen(getIntent().getData());
            } else {
                CallUtils.INSTANCE.showCallLogDialDialog(this);
            }
        } else {
            // dial 화면이 아닌 경우에만 intro 진행 여부 체크
            if (!OnBoardWorkFlow.checkWorkFlow(this)) {
                // Finishing without a transition animation and returning skips opening Realm and
                // building the layout.
                AppUtils.startActivityClass(this, OnBoardWorkActivity.class);
                finish();
                overridePendingTransition(0, 0);
                return;
            }
        }
        try {
            // On a permission failure the activity finishes. The reset dialog is built on the
            // application context and shown as an overlay so it can appear without this activity.
            // Reset deletes the app's data directories (except lib) and restarts the process.
            realm = RealmHelper.openRealm();
        } catch (RealmHelper.RealmPermissionException e) {
            // 현재 activity를 종료 후 사용자에게 reset 메시지를 보낸다.
            finish();

            AppLogger.logDebug(TAG, "Realm error in MainActivity.onCreate : " + e.getMessage());

            final SimpleAppDialog dialog = new SimpleAppDialog(MyApplication.getContext())
                    .setTitleText(getString(R.string.uncommon_device_reset_title))
                    .setIconResource(false, 0)
                    .setMessageText(getString(R.string.uncommon_device_reset_content))
                    .setFirstButtonText(getString(R.string.reset))
                    .setSecondButtonText(getString(R.string.default_phone_app_enable_cancel))
                    .setListener(new SimpleAppDialog.Listener() {
                        @Override
                        public void onFirst() {
                            ((MyApplication) getApplicationContext()).clearCacheDirectories();

                            // 데이터 삭제 후 restart
                            AppUtils.restartProcess(MyApplication.getContext());
                        }

                        @Override
                        public void onSecond() {

                        }
                    });
            dialog.makeOverlay();
            dialog.show();
        }

        // The layout must be set before setupNavigation, which looks up the nav host fragment in
        // it.
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        View root = binding.getRoot();

        setContentView(root);

        setupNavigation();

        {
            // notification 에서 요청인 경우 체크
            final String sourceAction = getIntent().getStringExtra("action");

            // A notification can open this screen with this action to ask directly for the
            // battery-optimization dialog.
            if ("request_ignore_battery_optimization".equals(sourceAction)) {
                showIgnoreBatteryDialog();
            }
        }

        UserGuideManager.getInstance().registerGuides(this,
                2,
                4,
                8);

        backHandler = new BackPressHelper();

        getMainLooper();
        // The idle handler returns false, so it runs only once, the first time the main queue is
        // idle. If guide 1 has been shown and the app is activated or online, the database update
        // is scheduled 3 seconds later on the app's main handler.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                BackgroundTasks.onMainIdle();

                if (UserGuideManager.getInstance().isGuideShown(1)) {
                    // access 를 위한 guide가 끝난 후 동작
                    if (DeviceEnvironment.isAppActivated() || ConnectivityUtils.isConnected(MainActivity.this)) {
                        MyApplication.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // DB 업데이트를 시작한다.
                                WelmeRaUpdater.startUpdateIfNeeded(MyApplication.getContext(), false);
                            }
                        }, 3 * 1000L);
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Realm is closed here because this activity reuses one instance for its whole life.
        backHandler = null;

        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onNewIntent does not call setIntent, so getIntent() in onStart still returns the
        // original launch intent; only sharing and the battery action are taken from the new
        // intent.
        handleShareIntent(intent);

        {
            // notification 에서 요청인 경우 체크
            final String sourceAction = intent.getStringExtra("action");

            if ("request_ignore_battery_optimization".equals(sourceAction)) {
                showIgnoreBatteryDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        final Runnable showWarningTask = new Runnable() {
            @Override
            public void run() {
                hideLaunchViewOnUiThread();
            }
        };

        // A Handler created on the main thread runs the hide 3000 ms later; it is posted again on
        // every resume.
        new Handler().postDelayed(showWarningTask, 3000L);

        // Removing the hint on resume reports the result when the user comes back from the battery
        // settings.
        dismissBatteryHint();
    }

    @Override
    public void onStart() {
        super.onStart();

        Analytics3.reportActive(getApplication(), 1);
        Analytics2.logFlurryEvent("50_mainGeneral", "itemSel");

        new IntentFilter().addAction("callfilter.action.update_database_finished");
        LocalBroadcastManager.getInstance(this);

        // None means no status is known yet, so a check is started; ForceUpdate shows the blocking
        // dialog again, since onStop dismisses it.
        if (updateState == AppUpdateChecker.UpdateStatus.None) {
            observeUpdateState();
        } else if (updateState == AppUpdateChecker.UpdateStatus.ForceUpdate) {
            showForceUpdateDialog();
        }

        Bundle bundle = getIntent().getExtras();
        // A non-empty n.title marks a push launch. The key is removed so a later onStart with the
        // same intent does not handle the push again.
        if (bundle != null && (!TextUtils.isEmpty(bundle.getString("n.title")))) {
            // fcm 푸시에서 들어온 경우
            getIntent().removeExtra("n.title");
            Analytics3.trackFcmReceive();
            // A missing id or notification field throws JSONException, which is ignored, so that
            // push is skipped. optString returns an empty string for a missing link, so no deep
            // link is sent.
            JSONObject json = TopicStore.parsePush(new RemoteMessage(bundle));
            if (json != null) {
                try {
                    final String pushId = json.getString("id");

                    final String messageData = json.getString("notification");
                    json = new JSONObject(messageData);
                    final String link = json.optString("link");

                    if (!TextUtils.isEmpty(link)) {
                        // deep link 액션이 실재하는 경우
                        DeepLinkHelper.handleDeepLinkBroadcast(this, NotificationHelper.createDeepLinkIntent(this, link, pushId));
                    }
                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        AppUtils.startBackgroundServices(this);
        LocalBroadcastManager.getInstance(this);

        // Closes the force-update dialog while the screen is hidden; onStart shows it again
        // because updateState is unchanged.
        dismissUpdateDialog();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

}
