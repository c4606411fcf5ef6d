package com.garmerex.storm.ui.quiz.view.holder.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A quiz shown as its badge, faded until the badge is achieved; a tap opens the quiz.
 */
public class QuizCollectionItemViewHolder extends ViewHolder<QuizCollectionItem> implements View.OnClickListener {
    protected LinkProperty link;
    protected ImageView image;
    protected TextView title;
    protected QuizCollectionItem model;

    public QuizCollectionItemViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.storm_image);
        title = view.findViewById(R.id.storm_title);
        view.setOnClickListener(this);
    }

    @Override
    public void populateView(QuizCollectionItem model) {
        this.model = model;
        link = model.getQuiz();
        BadgeProperty badge = BadgeManager.getInstance().getBadgeById(model.getBadgeId());
        if (badge != null) {
            image.populate(badge.getIcon());
            title.populate(badge.getTitle());
            image.setAlpha(badge.hasAchieved(image.getContext()) ? 1f : 0.4f);
        }
    }

    @Override
    public void onClick(View view) {
        openLink(view, model, link);
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public QuizCollectionItemViewHolder createViewHolder(ViewGroup parent) {
            return new QuizCollectionItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_collection_item, parent, false));
        }
    }
}
