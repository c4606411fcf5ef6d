package com.garmerex.storm.ui.data;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import lombok.Getter;
import lombok.Setter;

/**
 * A fragment class with its title and arguments, the in-activity counterpart of an Intent.
 */
@Getter
@Setter
public class FragmentIntent {
    private Class<? extends Fragment> fragment;
    private String title;
    private Bundle arguments;

    /**
     * No title, and an empty Bundle rather than null, so callers can add arguments straight away.
     */
    public FragmentIntent(Class<? extends Fragment> fragment) {
        this(fragment, null, new Bundle());
    }

    public FragmentIntent(Class<? extends Fragment> fragment, String title, Bundle arguments) {
        this.fragment = fragment;
        this.title = title;
        this.arguments = arguments;
    }
}
