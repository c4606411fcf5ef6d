/*
 * Turns a page's model tree into one flat list of rows, once, in the constructor, and then serves
 * those rows to RecyclerView. The constructor first flattens the children. It then walks the flat
 * list and asks the divider spec at each index whether to insert an extra row after it. View types
 * are positions in viewTypes, given out lazily from class names by getItemViewType.
 * onCreateViewHolder turns that number back into the name, finds the view resolver for it and
 * instantiates its holder factory.
 */
package com.garmerex.storm.ui.lib.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.grid.Grid;
import com.garmerex.storm.ui.model.list.List;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows a page's models as rows: lists and grids are laid out flat (a list's header and footer
 * become rows of their own), the divider spec may add a row after each, and models with no view
 * are left out. Each row's view comes from the view resolver of its class name.
 */
public class StormListAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final UiSettings settings;
    /**
     * The rows as shown: the flattened models plus any inserted divider rows. This list does not
     * change after construction.
     */
    private final java.util.List<Model> models = new ArrayList<>();
    /**
     * Class names indexed by view type number, in the order they were first seen.
     */
    private final java.util.List<String> viewTypes = new ArrayList<>();

    public StormListAdapter(UiSettings settings, Collection<? extends Model> children) {
        this.settings = settings;
        java.util.List<Model> flat = new ArrayList<>();
        flatten(children, flat);
        for (int index = 0; index < flat.size(); index++) {
            models.add(flat.get(index));
            // The spec gets the index in the flat list without dividers, and that whole list. For
            // example, with flat [A, B], a row returned at index 0 gives models [A, row, B].
            ListItem extra = settings.getDividerSpec() == null ? null : settings.getDividerSpec().shouldAddDivider(index, flat);
            // An inserted row is dropped too when its class has no resolver with a holder.
            if (extra != null && hasView(extra)) {
                models.add(extra);
            }
        }
    }

    public java.util.List<Model> getModels() {
        return models;
    }

    private void flatten(Collection<? extends Model> children, java.util.List<Model> out) {
        // Null children add nothing.
        if (children == null) return;
        for (Model child : children) {
            if (child instanceof List) {
                List list = (List) child;
                // The header and footer are wrapped in their own model types, so they get their
                // own class names and views.
                if (list.getHeader() != null) out.add(new List.ListHeader(list.getHeader()));
                flatten(list.getChildren(), out);
                if (list.getFooter() != null) out.add(new List.ListFooter(list.getFooter()));
            } else if (child instanceof Grid) {
                flatten(((Grid) child).getChildren(), out);
            } else if (hasView(child)) {
                out.add(child);
            }
        }
    }

    private boolean hasView(Model model) {
        // A class name with no resolver, or with a resolver whose holder is null, gets no row.
        ViewResolver resolver = settings.getViewResolvers().get(model.getClassName());
        return resolver != null && resolver.getHolder() != null;
    }

    @Override
    public int getItemViewType(int position) {
        String name = models.get(position).getClassName();
        // For example, the first ListItem seen gets 0 and the first Divider after it gets 1. Later
        // calls for the same name return the same number.
        if (!viewTypes.contains(name)) viewTypes.add(name);
        return viewTypes.indexOf(name);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // newInstance needs an accessible no-argument constructor on the factory class. A
            // reflection failure is rethrown as IllegalStateException.
            return settings.getViewResolvers().get(viewTypes.get(viewType)).getHolder().newInstance().createViewHolder(parent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.populateView(models.get(position));
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
