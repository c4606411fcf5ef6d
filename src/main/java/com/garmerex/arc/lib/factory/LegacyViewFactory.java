/*
 * Builds the table that maps a view type name to a ViewResolver pairing a model class with the
 * factory for its view holder. Every LegacyViews constant is added first under its enum name, then
 * a fixed set of entries follows. HashMap.put replaces an existing value, so any fixed entry whose
 * name matches a legacy constant overrides it. Each call builds a new map.
 */
package com.garmerex.arc.lib.factory;

import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.view.CardFooter;
import com.garmerex.arc.view.holder.CardFooterViewHolder;
import com.garmerex.arc.view.holder.CustomAppCollectionItemViewHolder;
import com.garmerex.arc.view.holder.CustomAreaQuizItemViewHolder;
import com.garmerex.arc.view.holder.CustomQuizCollectionItemViewHolder;
import com.garmerex.arc.view.holder.ListHeaderViewHolder;
import com.garmerex.arc.view.holder.WhatsNewItemViewHolder;
import com.garmerex.arc.view.holder.storm.SliderQuizItemViewHolder;
import com.garmerex.storm.ui.lib.migration.LegacyViews;
import com.garmerex.storm.ui.lib.resolver.DefaultViewResolver;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.list.Divider;
import com.garmerex.storm.ui.model.list.List;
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
import com.garmerex.storm.ui.quiz.view.holder.ImageQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.QuizProgressListItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.TextQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.grid.QuizGridItemViewHolder;
import com.garmerex.storm.ui.view.holder.list.DividerViewHolder;
import com.garmerex.storm.ui.view.holder.list.ListFooterViewHolder;
import com.garmerex.storm.ui.view.holder.list.VideoListItemViewHolder;

import java.util.HashMap;
import java.util.Map;

public class LegacyViewFactory {

    @SuppressWarnings("ConstantConditions")
    public static Map<String, ViewResolver> getLegacyViewResolvers() {
        Map<String, ViewResolver> viewResolverMap = new HashMap<>();

        // Keys come from name(), the declared constant name, so renaming an enum constant changes
        // the type name it answers to.
        for (LegacyViews legacyView : LegacyViews.values()) {
            viewResolverMap.put(legacyView.name(), new DefaultViewResolver(
                    legacyView.getModel(),
                    legacyView.getHolder()
            ));
        }

        // The underscore-prefixed keys pair list header, footer and divider models with their
        // holders, in the same map as the ordinary type names.
        viewResolverMap.put("_ListHeader", new DefaultViewResolver(List.ListHeader.class, ListHeaderViewHolder.Factory.class));
        viewResolverMap.put("_ListFooter", new DefaultViewResolver(List.ListFooter.class, ListFooterViewHolder.Factory.class));
        viewResolverMap.put("_Divider", new DefaultViewResolver(Divider.class, DividerViewHolder.Factory.class));
        // CardFooter and its holder come from this app rather than the library.
        viewResolverMap.put("_CardFooter", new DefaultViewResolver(CardFooter.class, CardFooterViewHolder.Factory.class));
        // Keyed by Constants.ID_WHATS_NEW_CARD, so the What's New card resolves through the
        // generic NativeListItem model with an app holder; changing that constant's value moves
        // the key.
        viewResolverMap.put(Constants.ID_WHATS_NEW_CARD, new DefaultViewResolver(NativeListItem.class, WhatsNewItemViewHolder.Factory.class));

        // Map further view type names to their models and view holders
        viewResolverMap.put("AppCollectionCell", new DefaultViewResolver(
                AppCollectionItem.class,
                CustomAppCollectionItemViewHolder.Factory.class
        ));

        // Pairs the multi-video type name with the single VideoListItem model and the library's
        // video holder.
        viewResolverMap.put("MultiVideoListItemView", new DefaultViewResolver(
                VideoListItem.class,
                VideoListItemViewHolder.Factory.class)
        );

        viewResolverMap.put("TextSelectionQuestion", new DefaultViewResolver(
                TextQuizItem.class,
                TextQuizItemViewHolder.Factory.class
        ));
        viewResolverMap.put("QuizGridCell", new DefaultViewResolver(
                QuizGridItem.class,
                QuizGridItemViewHolder.Factory.class
        ));
        // The collection and area quiz types keep the library's model classes but bind them with
        // app-specific Custom holders.
        viewResolverMap.put("QuizCollectionCell", new DefaultViewResolver(
                QuizCollectionItem.class,
                CustomQuizCollectionItemViewHolder.Factory.class
        ));
        viewResolverMap.put("ImageSelectionQuestion", new DefaultViewResolver(
                ImageQuizItem.class,
                ImageQuizItemViewHolder.Factory.class
        ));
        // The slider question uses the library's SliderQuizItem model but a holder from this app's
        // own storm holder package.
        viewResolverMap.put("ImageSliderSelectionQuestion", new DefaultViewResolver(
                SliderQuizItem.class,
                SliderQuizItemViewHolder.Factory.class
        ));
        viewResolverMap.put("AreaSelectionQuestion", new DefaultViewResolver(
                AreaQuizItem.class,
                CustomAreaQuizItemViewHolder.Factory.class
        ));

        viewResolverMap.put("QuizProgressListItemView", new DefaultViewResolver(
                QuizProgressListItem.class,
                QuizProgressListItemViewHolder.Factory.class
        ));

        // Returns the mutable HashMap itself; a caller may add or replace entries without
        // affecting later calls, which build a fresh map.
        return viewResolverMap;
    }

}
