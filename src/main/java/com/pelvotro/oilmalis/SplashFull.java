/*
 * Shows the splash layout for two seconds, then starts Main2Activity and finishes itself. The
 * timer starts in onPostCreate and is cancelled in onDestroy, so leaving early does not launch the
 * next screen from a destroyed activity.
 */
package com.pelvotro.oilmalis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.pelvotro.oilmalis.util.Main2Activity;

public class SplashFull extends Activity {

    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_full);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The one-second tick interval has no effect because onTick is empty. Only onFinish
        // matters.
        mTimer = new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                startActivity(new Intent(getApplication(),Main2Activity.class));
                finish();
            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

}
