/*
 * Splash screen that shows its layout and, after 2 s in the foreground, opens MainActivity and
 * finishes itself. The delayed runnable posted in onResume is removed in onPause, so leaving early
 * cancels the move.
 */
package com.fentalia.app.sygonix.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.fentalia.app.sygonix.R;

public class WelcomeActivity extends Activity {

    /**
     * The static handler is shared by all instances, but removeCallbacks only drops this
     * instance's runnable.
     */
    static Handler handler = new Handler();

    Runnable goNextUiRunnable = new Runnable() {
        @Override
        public void run() {
            goNextUi();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(goNextUiRunnable, 2000);
    }

    @Override
    protected void onPause() {
        // The splash's wait starts again when it resumes.
        handler.removeCallbacks(goNextUiRunnable);
        super.onPause();
    }

    private void goNextUi() {
        Intent in = new Intent(this, MainActivity.class);
        startActivity(in);
        finish();
    }

}
