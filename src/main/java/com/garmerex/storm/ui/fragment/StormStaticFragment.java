package com.garmerex.storm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A page shown inside another screen: it does not scroll by itself and leaves the title alone.
 */
public class StormStaticFragment extends StormFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Lets an enclosing scrolling parent scroll this list as part of its own content.
        recyclerView.setNestedScrollingEnabled(false);
        return view;
    }

    /**
     * Left empty so the host screen keeps its own title.
     */
    @Override
    public void setTitle() {
    }
}
