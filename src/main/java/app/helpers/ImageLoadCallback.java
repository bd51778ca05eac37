/*
 * Receives the bitmap for an ImageNotificationTask and always posts that task's prepared
 * notification under id 1000. On success the image is shown as a big picture. On failure the
 * notification is posted as built. Either way an event is logged for the task's link id.
 */
package app.helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.analytics.Analytics3;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoadCallback extends SimpleTarget<Bitmap> {
    private final ImageNotificationTask task;

    public ImageLoadCallback(ImageNotificationTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // A failed image load still shows the text-only notification, so the push is not lost.
        task.notificationManager.notify(1000, task.builder.build());
        Analytics3.logEventDefault(task.context, task.linkId, "push_load_img_fail");
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        if (resource != null) {
            task.builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource).setBigContentTitle(task.title).setSummaryText(task.text));
        }
        task.notificationManager.notify(1000, task.builder.build());
        Analytics3.logEventDefault(task.context, task.linkId, "push_nshow");
    }
}
