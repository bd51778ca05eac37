package app.helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.analytics.Analytics3;

import f0.h_2;
import r3.c_2;
import s3.g_2;

public class ImageLoadCallback extends g_2<Bitmap> {
    private final ImageNotificationTask task;

    public ImageLoadCallback(ImageNotificationTask task) {
        super();
        this.task = task;
    }

    /**
     * Load failure still posts the prepared text-only notification so the push is not lost,
     * logging a separate failure event.
     */
    @Override
    public void b(Exception e, Drawable errorDrawable) {
        task.notificationManager.notify(1000, task.builder.b());
        Analytics3.logEventDefault(task.context, task.linkId, "push_load_img_fail");
    }

    @Override
    public void d(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
        // A null bitmap keeps the plain big-text style set earlier; otherwise it is replaced by
        // the picture style with title and text.
        if (resource != null) {
            task.builder.y(new h_2.b_2().i(resource).j(task.title).k(task.text));
        }
        task.notificationManager.notify(1000, task.builder.b());
        Analytics3.logEventDefault(task.context, task.linkId, "push_nshow");
    }
}
