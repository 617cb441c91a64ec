/*
 * Inflates the home layout and makes the activity the click listener for its read button. Each
 * click starts MainActivity on top of this screen, and this screen stays in the back stack beneath
 * it.
 */
package com.pelvotro.oilmalis.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvotro.oilmalis.MainActivity;
import com.pelvotro.oilmalis.R;

/**
 * Home screen opened by the splash screen. Its button opens the reader, which returns here when
 * it finishes.
 */
public class Main2Activity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // The activity listens for itself, so onClick receives clicks from this one view only.
        findViewById(R.id.read).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, MainActivity.class));
    }
}
