/*
 * Forwards a hibernate-then-sleep request to the Server service and then closes, showing nothing
 * itself. Both onCreate and onNewIntent call processIntent, so a launch that reaches an existing
 * instance also sends the request.
 */
package com.welnodor.technology.exported;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welnodor.technology.logic.Server;
import com.welnodor.technology.logic.ServerManager;

public class HibernateThenSleepActivity extends Activity {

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

    /**
     * The incoming intent's contents are not read; each call sends the same service request.
     */
    public void processIntent(Intent intent) {
        final Intent startSrvIntent = new Intent(this, Server.class);
        startSrvIntent.setAction(Server.ACTION_HIBERNATE_THEN_SLEEP);
        startSrvIntent.putExtra(Server.ARG_FROM_WIDGET, "");
        ServerManager.startService(this, startSrvIntent);

        // Posting finish lets the running lifecycle callback return before the activity closes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
