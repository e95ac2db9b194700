/*
 * Hosts the debug menu. On creation it locks the screen to portrait, sets the debug layout and
 * places a new DebugMenuFragment in the debug container.
 */
package com.dortevik.mobile.ui.login.debug;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dortevik.mobile.R;

/**
 * Debug activity to control various custom debug related options
 */
public class DebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.debug_layout);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The replace runs on every onCreate, including recreation, so a fresh fragment takes the
        // place of any restored one.
        transaction.replace(R.id.debug_container, new DebugMenuFragment());
        transaction.commit();
	}
}
