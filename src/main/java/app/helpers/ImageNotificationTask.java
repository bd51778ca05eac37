package app.helpers;

import android.app.NotificationManager;
import android.content.Context;

import f0.h_2;
import s2.g_2;

/**
 * Runs on the main looper and starts an asynchronous image load; the notification is posted from
 * ImageLoadCallback once it completes.
 */
public class ImageNotificationTask implements Runnable {

    final Context context;
    final h_2.e_2 builder;
    final NotificationManager notificationManager;
    final String imageUrl;
    final String title;
    final String text;
    final String linkId;

    public ImageNotificationTask(Context context, String imageUrl, h_2.e_2 builder, String title, String text, NotificationManager notificationManager, String linkId) {
        this.context = context;
        this.imageUrl = imageUrl;
        this.builder = builder;
        this.title = title;
        this.text = text;
        this.notificationManager = notificationManager;
        this.linkId = linkId;
    }

    @Override
    public void run() {
        g_2.u(context).q(imageUrl).J().m(new ImageLoadCallback(this)).b(null,null);
    }
}
