package com.garmerex.storm.ui.quiz.view.holder;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A question answered by tapping a picture: right when the tap falls in the answer area.
 */
public class AreaQuizItemViewHolder extends ViewHolder<AreaQuizItem> implements View.OnTouchListener {
    protected TextView title;
    protected ImageView image;
    protected AreaQuizItem model;

    public AreaQuizItemViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.storm_title);
        image = view.findViewById(R.id.storm_image);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void populateView(AreaQuizItem model) {
        this.model = model;
        title.populate(model.getTitle());
        image.populate(model.getImage());
        image.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && model != null && view.getWidth() > 0 && view.getHeight() > 0) {
            model.setCorrect(model.contains(event.getX() / view.getWidth(), event.getY() / view.getHeight()));
            view.setAlpha(0.7f);
        }
        return true;
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public AreaQuizItemViewHolder createViewHolder(ViewGroup parent) {
            return new AreaQuizItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.quiz_area_selection, parent, false));
        }
    }
}
