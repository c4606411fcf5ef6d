/*
 * A fixed table of stock views. The constant names are the JSON class names, each paired with a
 * model class and a view holder factory class, so renaming a constant changes the name it matches.
 * Several names can share one model class. Where the holder is null, StormListAdapter gives that
 * class no row of its own: lists and grids are shown through their children, and the other
 * null-holder models get no row.
 */
package com.garmerex.storm.ui.lib.migration;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.grid.Grid;
import com.garmerex.storm.ui.model.list.Divider;
import com.garmerex.storm.ui.model.list.List;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.model.list.NativeListItem;
import com.garmerex.storm.ui.model.list.VideoListItem;
import com.garmerex.storm.ui.model.list.collection.AppCollectionItem;
import com.garmerex.storm.ui.quiz.model.grid.QuizGridItem;
import com.garmerex.storm.ui.quiz.model.list.QuizProgressListItem;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.ImageQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;
import com.garmerex.storm.ui.quiz.view.holder.AreaQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.ImageQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.QuizProgressListItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.SliderQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.TextQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.grid.QuizGridItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.list.QuizCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.storm.ui.view.holder.list.DividerViewHolder;
import com.garmerex.storm.ui.view.holder.list.ListFooterViewHolder;
import com.garmerex.storm.ui.view.holder.list.ListHeaderViewHolder;
import com.garmerex.storm.ui.view.holder.list.ListItemViewHolder;
import com.garmerex.storm.ui.view.holder.list.VideoListItemViewHolder;

/**
 * The stock views, by the JSON class name of their model; a null holder marks a container
 * (shown through its children) or a model the app draws itself.
 */
public enum LegacyViews {
    /**
     * The null holder matters: StormListAdapter flattens lists and grids before checking for a
     * view.
     */
    List(List.class, null),
    Grid(Grid.class, null),
    ListItem(ListItem.class, ListItemViewHolder.Factory.class),
    /**
     * Both names map to the same model and holder, so content using either one reads and shows the
     * same way.
     */
    StandardListItem(ListItem.class, ListItemViewHolder.Factory.class),
    /**
     * No stock view here, so these items get no row unless a resolver with a holder is registered
     * for this name.
     */
    NativeListItem(NativeListItem.class, null),
    MultiVideoListItemView(VideoListItem.class, VideoListItemViewHolder.Factory.class),
    AppCollectionCell(AppCollectionItem.class, null),
    /**
     * These header and footer models are made by StormListAdapter from a list's header and footer,
     * not read as rows of their own.
     */
    _ListHeader(List.ListHeader.class, ListHeaderViewHolder.Factory.class),
    _ListFooter(List.ListFooter.class, ListFooterViewHolder.Factory.class),
    /**
     * The divider row type, with its own stock holder.
     */
    _Divider(Divider.class, DividerViewHolder.Factory.class),
    /**
     * The quiz question types, each with its own model and holder.
     */
    TextSelectionQuestion(TextQuizItem.class, TextQuizItemViewHolder.Factory.class),
    ImageSelectionQuestion(ImageQuizItem.class, ImageQuizItemViewHolder.Factory.class),
    ImageSliderSelectionQuestion(SliderQuizItem.class, SliderQuizItemViewHolder.Factory.class),
    AreaSelectionQuestion(AreaQuizItem.class, AreaQuizItemViewHolder.Factory.class),
    QuizGridCell(QuizGridItem.class, QuizGridItemViewHolder.Factory.class),
    QuizCollectionCell(QuizCollectionItem.class, QuizCollectionItemViewHolder.Factory.class),
    QuizProgressListItemView(QuizProgressListItem.class, QuizProgressListItemViewHolder.Factory.class);

    /**
     * The model class that content with this class name is read as.
     */
    private final Class<? extends Model> model;
    /**
     * A ViewHolderFactory subclass, or null where there is no stock view.
     */
    private final Class<? extends ViewHolderFactory> holder;

    LegacyViews(Class<? extends Model> model, Class<? extends ViewHolderFactory> holder) {
        this.model = model;
        this.holder = holder;
    }

    public Class<? extends Model> getModel() {
        return model;
    }

    public Class<? extends ViewHolderFactory> getHolder() {
        return holder;
    }
}
