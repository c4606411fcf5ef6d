/*
 * Shows a quiz collection item as its badge: icon, title, full or faded styling, and a spoken
 * description of whether the badge has been achieved. populateView looks up the badge by id and
 * keeps it in a field that onClick reads. An achieved badge opens the share screen with its id.
 * Any other tap, including one with no badge found or before a bind, goes to the base click
 * handling.
 */
package com.garmerex.arc.view.holder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.hzd.QuizShareActivity;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.garmerex.storm.ui.quiz.view.holder.list.QuizCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class CustomQuizCollectionItemViewHolder extends QuizCollectionItemViewHolder {

    /**
     * Badge from the last bind; null when BadgeManager has no badge for the item's id.
     */
    private BadgeProperty badge;

    public CustomQuizCollectionItemViewHolder(View view) {
        super(view);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void populateView(QuizCollectionItem model) {

        // Set before the badge lookup, so the inherited link is updated even when no badge is
        // found.
        link = model.getQuiz();

        badge = BadgeManager.getInstance().getBadgeById(model.getBadgeId());
        if (badge != null) {
            image.populate(badge.getIcon());
            title.populate(badge.getTitle());
            String badgeName = (String) UiSettings.getInstance().getTextProcessor().process(badge.getTitle());
            // Achieved badges get full alpha, the active label style and the label background;
            // others are faded to 0.4 with the background cleared.
            if (badge.hasAchieved(image.getContext())) {
                image.setAlpha(1f);
                title.setTextAppearance(title.getContext(), R.style.BadgeCollectionItemLabel_Active);
                title.setBackground(image.getContext().getResources().getDrawable(R.drawable.collection_item_label_background));
                title.setContentDescription(LocalisationHelper.localise("_QUIZ_BADGE_PASSED",
                        new Mapping("BADGE_NAME", badgeName)));
            } else {
                image.setAlpha(0.4f);
                title.setTextAppearance(title.getContext(), R.style.BadgeCollectionItemLabel);
                title.setBackground(null);
                title.setContentDescription(LocalisationHelper.localise("_QUIZ_BADGE_NOT_PASSED",
                        new Mapping("BADGE_NAME", badgeName)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (badge != null && badge.hasAchieved(image.getContext())) {
            Intent intent = new Intent(image.getContext(), QuizShareActivity.class);
            // The share screen receives only the badge id, under the "badge_id" extra.
            intent.putExtra("badge_id", badge.getId());
            view.getContext().startActivity(intent);
        } else {
            super.onClick(view);
        }
    }

    public static class Factory extends ViewHolderFactory {

        /**
         * {@inheritDoc}
         */
        @Override
        public CustomQuizCollectionItemViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.quiz_collection_item, parent, false);

            return new CustomQuizCollectionItemViewHolder(view);
        }
    }
}
