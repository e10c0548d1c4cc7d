/*
 * Forwards a hibernate request to the Server service and then closes, without showing anything of
 * its own. Both onCreate and onNewIntent route to processIntent, so a launch that reuses a live
 * instance also sends the request.
 */
package com.welnodor.technology.exported;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welnodor.technology.logic.Server;
import com.welnodor.technology.logic.ServerManager;

public class HibernateActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        processIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        processIntent(intent);
    }

    public void processIntent(Intent intent) {
        final Intent startSrvIntent = new Intent(this, Server.class);
        startSrvIntent.setAction(Server.ACTION_HIBERNATE);
        startSrvIntent.putExtra(Server.ARG_FROM_WIDGET, "");
        ServerManager.startService(this, startSrvIntent);

        // Posting finish to this thread's queue lets the current lifecycle callback return before
        // the activity closes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
