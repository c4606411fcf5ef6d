/*
 * Builds a scrolling vertical list for one content page. onCreateView only creates the
 * RecyclerView. onActivityCreated then loads the page from the URI argument through the shared
 * view builder, sets the activity title from it and installs a StormListAdapter over its children.
 * When there is no URI or the content can't be read, page stays null: the list is empty and the
 * title is left as it was. StormStaticFragment overrides setTitle to do nothing.
 */
package com.garmerex.storm.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.activity.StormActivity;
import com.garmerex.storm.ui.lib.adapter.StormListAdapter;
import com.garmerex.storm.ui.model.page.Page;

import java.util.Collections;

/**
 * Shows the page at its {@link StormActivity#EXTRA_URI} argument: its models as rows of a
 * RecyclerView, and its title as the activity's title.
 */
public class StormFragment extends Fragment {
    /**
     * Null until onActivityCreated runs, and it stays null with no URI argument or unreadable
     * content.
     */
    protected Page page;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<?> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        // A view needs an id for the framework to save and restore its state, such as the scroll
        // position.
        recyclerView.setId(R.id.storm_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return recyclerView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading has to come after onCreateView, because setAdapter below writes to the
        // recyclerView created there.
        String uri = getArguments() == null ? null : getArguments().getString(StormActivity.EXTRA_URI);
        if (uri != null) {
            page = UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(uri));
        }
        setTitle();
        setAdapter();
    }

    public void setTitle() {
        // The raw title goes through the text processor first. A null page or a null processed
        // title leaves the activity title unchanged.
        String title = page == null ? null : UiSettings.getInstance().getTextProcessor().process(page.getTitle());
        // getActivity() is null while the fragment is detached.
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setAdapter() {
        // A new adapter is made on each call. A null page still gets an empty adapter, so the list
        // never lacks one.
        adapter = new StormListAdapter(UiSettings.getInstance(), page != null ? page.getChildren() : Collections.emptyList());
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return adapter;
    }

    public Page getPage() {
        return page;
    }
}
