/*
 * Shows a dialog for a push relayed by GCMIntentService: the act extra picks the title, the msg
 * extra is URL-decoded except for hm, and web and e-mail addresses become links. Opening it also
 * cancels notification 10, which the service posts for these messages.
 */
package com.pelmetro.callfilter.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMMessageActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String msgType = intent.getStringExtra("act");
        // Any act other than pm, dm or om, including hm and sm, gets the History Message title.
        String title = msgType.equals("pm") ? "Message from HKJunkCall" :
                msgType.equals("dm") ? "Message from Developer" :
                msgType.equals("om") ? "Message from " + intent.getStringExtra("from") :
                "History Message";
        try {
            AlertDialog alert = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(msgType.equals("hm") ? intent.getStringExtra("msg") :
                            URLDecoder.decode(intent.getStringExtra("msg"),"UTF-8"))
                    .setPositiveButton(android.R.string.ok, new OkDismissListener(this))
                    .show();
            // The message view is looked up only after show, and links are added only when it is
            // found.
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            if( textView != null ) Linkify.addLinks( textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NotificationManager nMgr = (NotificationManager)getSystemService(Activity.NOTIFICATION_SERVICE);
        nMgr.cancel(10);
    }
}
