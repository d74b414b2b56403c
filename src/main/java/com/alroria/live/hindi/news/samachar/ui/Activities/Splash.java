/*
 * Launch step with no layout or state of its own: every creation sends a single plain intent to
 * VideosActivity and then ends, so extras from the launching intent are not passed on.
 */
package com.alroria.live.hindi.news.samachar.ui.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's start: opens the video list and finishes, so Back does not return here.
 */
public class Splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, VideosActivity.class));
        finish();
    }
}
