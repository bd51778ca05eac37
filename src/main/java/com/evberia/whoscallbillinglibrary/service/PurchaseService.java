/*
 * Runs a PurchaseVerifier in a started service: the verifier is created and connected on create, a
 * verify request arrives as a start command, and the verified results are sent as a local
 * broadcast before the service stops itself. Each verifier callback is also forwarded to the
 * static listener when one is set, and onDestroy disconnects the verifier.
 */
package com.evberia.whoscallbillinglibrary.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evberia.whoscallbillinglibrary.core.PurchaseVerifier;

import app.billing.PurchaseState;

/**
 * 在背景執行購買驗證，驗證完成後以本地廣播通知結果並結束服務。
 */
@Deprecated
public class PurchaseService extends Service {

    private PurchaseVerifier verifier;

    public PurchaseService() {
    }

    /**
     * Static, so it is shared by every instance of the service; each callback checks it for null.
     */
    private static PurchaseVerifier.PurchaseListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        verifier = new PurchaseVerifier(
                this,
                new PurchaseVerifier.PurchaseListener() {
                    @Override
                    public void onSuccess(String products, String token, long after) {
                        if (listener != null)
                            listener.onSuccess(products, token, after);
                    }

                    @Override
                    public void onError(String error) {
                        if (listener != null)
                            listener.onError(error);
                    }

                    @Override
                    public void onVerified(PurchaseState subscribeResult,
                                           PurchaseState result) {
                        if (listener != null)
                            listener.onVerified(subscribeResult, result);

                        // Both results go out in one local broadcast, which reaches only receivers
                        // registered in this process; the service then stops, which leads to
                        // disconnect in onDestroy.
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(PurchaseService.this);
                        Intent intent = new Intent();
                        intent.setAction("com.pelmetro.callfilter.legacy_purchase_verify_finished");
                        intent.putExtra("extra_legacy_purchase_result", result);
                        intent.putExtra("extra_subscribe_result", subscribeResult);
                        lbm.sendBroadcast(intent);

                        stopSelf();
                    }

                    @Override
                    public void onPurchased(PurchaseState legacyResult) {
                        if (listener != null)
                            listener.onPurchased(legacyResult);
                    }

                    @Override
                    public void onRestored(PurchaseState legacyResult) {
                        if (listener != null)
                            listener.onRestored(legacyResult);
                    }
                });
        verifier.connect(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        verifier.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands with any other action, or with no intent, are ignored; a verify request
        // runs verify(null) 1500 ms later through a Handler on the main thread, where
        // onStartCommand is called.
        if (intent != null && "com.pelmetro.callfilter.purchase_verify".equals(intent.getAction())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    verifier.verify(null);
                }
            }, 1500);
        }

        // The system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

}
