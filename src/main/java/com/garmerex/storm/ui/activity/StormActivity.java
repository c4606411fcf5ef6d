/*
 * Turns the page URI extra into a fragment intent through the UI settings' intent factory. It then
 * builds the named fragment with the merged arguments and puts it in the container. It finishes at
 * once when there is no URI or no intent for it.
 */
package com.garmerex.storm.ui.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;

/**
 * Hosts the fragment the intent factory gives for the page URI in {@link #EXTRA_URI}. The
 * fragment's arguments are its intent's, plus this activity's extras.
 */
public class StormActivity extends AppCompatActivity {
    public static final String EXTRA_URI = "stormui.uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storm_activity);
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the earlier fragment itself, so adding
            // one here would stack a duplicate.
            return;
        }
        String uri = getIntent().getStringExtra(EXTRA_URI);
        FragmentIntent intent = uri == null ? null : UiSettings.getInstance().getIntentFactory().getFragmentIntentForPageUri(Uri.parse(uri));
        if (intent == null) {
            finish();
            return;
        }
        Bundle arguments = intent.getArguments() != null ? new Bundle(intent.getArguments()) : new Bundle();
        if (getIntent().getExtras() != null) {
            // Extras are added after the intent's arguments, so an extra with the same key
            // replaces the argument.
            arguments.putAll(getIntent().getExtras());
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), intent.getFragment().getName());
        fragment.setArguments(arguments);
        if (intent.getTitle() != null) {
            setTitle(intent.getTitle());
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.storm_fragment_container, fragment).commit();
    }
}
