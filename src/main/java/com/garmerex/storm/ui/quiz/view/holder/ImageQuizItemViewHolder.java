package com.garmerex.storm.ui.quiz.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.quiz.model.quiz.ImageQuizItem;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A question whose options are pictures, each with its check box.
 */
public class ImageQuizItemViewHolder extends TextQuizItemViewHolder {
    public ImageQuizItemViewHolder(View view) {
        super(view);
    }

    @Override
    protected View createOption(CheckBox check, int index) {
        LinearLayout row = new LinearLayout(check.getContext());
        ImageView image = new ImageView(check.getContext());
        int size = (int) (96 * check.getResources().getDisplayMetrics().density);
        row.addView(image, new LinearLayout.LayoutParams(size, size));
        row.addView(check);
        ImageQuizItem item = (ImageQuizItem) model;
        if (index < item.getImages().size()) {
            image.populate(item.getImages().get(index));
        }
        return row;
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public ImageQuizItemViewHolder createViewHolder(ViewGroup parent) {
            return new ImageQuizItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_quiz_question, parent, false));
        }
    }
}
