package stylistapp.killapps.appclosestopper.Splashexit5.Activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The exit screen that Back on the main screen opens. The main screen never finishes itself, so
 * this closes every activity of the app's task, itself included.
 */
public class Splash2Activity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before any layout is set, so the screen never shows content.
        finishAffinity();
    }
}
