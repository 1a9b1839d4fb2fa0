package com.braratro.securewindow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/* launcher screen: opens the main screen and closes itself */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
