/*
 * Holds everything a deep-link notification needs while its image loads. When run, it starts a
 * bitmap load of imageUrl and hands itself to ImageLoadCallback, which reads these package-private
 * fields to finish and post the notification.
 */
package app.helpers;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

public class ImageNotificationTask implements Runnable {

    final Context context;
    final NotificationCompat.Builder builder;
    final NotificationManager notificationManager;
    final String imageUrl;
    final String title;
    final String text;
    final String linkId;

    public ImageNotificationTask(Context context, String imageUrl, NotificationCompat.Builder builder, String title, String text, NotificationManager notificationManager, String linkId) {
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
        // Glide requires into() to be called on the main thread; showDeepLinkNotification posts
        // this task to a main-looper Handler.
        Glide.with(context).load(imageUrl).asBitmap().into(new ImageLoadCallback(this));
    }
}
