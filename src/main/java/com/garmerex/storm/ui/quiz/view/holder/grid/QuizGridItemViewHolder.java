package com.garmerex.storm.ui.quiz.view.holder.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.quiz.view.holder.list.QuizCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A grid cell for a quiz, shown like a collection cell.
 */
public class QuizGridItemViewHolder extends QuizCollectionItemViewHolder {
    public QuizGridItemViewHolder(View view) {
        super(view);
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public QuizGridItemViewHolder createViewHolder(ViewGroup parent) {
            return new QuizGridItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_collection_item, parent, false));
        }
    }
}
