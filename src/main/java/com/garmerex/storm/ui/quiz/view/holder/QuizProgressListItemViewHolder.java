package com.garmerex.storm.ui.quiz.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.list.QuizProgressListItem;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.storm.ui.view.holder.list.ListItemViewHolder;

/**
 * A row showing "passed / total" of its quizzes; a tap opens the first quiz not passed.
 */
public class QuizProgressListItemViewHolder extends ListItemViewHolder {
    public QuizProgressListItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void populateView(ListItem model) {
        super.populateView(model);
        int passed = 0;
        for (QuizCollectionItem quiz : ((QuizProgressListItem) model).getQuizzes()) {
            if (BadgeManager.getInstance().isAchieved(itemView.getContext(), quiz.getBadgeId())) passed++;
        }
        description.setVisibility(View.VISIBLE);
        description.setText(passed + " / " + ((QuizProgressListItem) model).getQuizzes().size());
        chevron.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        for (QuizCollectionItem quiz : ((QuizProgressListItem) model).getQuizzes()) {
            if (!BadgeManager.getInstance().isAchieved(view.getContext(), quiz.getBadgeId())) {
                openLink(view, model, quiz.getQuiz());
                return;
            }
        }
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public QuizProgressListItemViewHolder createViewHolder(ViewGroup parent) {
            return new QuizProgressListItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_list_item, parent, false));
        }
    }
}
