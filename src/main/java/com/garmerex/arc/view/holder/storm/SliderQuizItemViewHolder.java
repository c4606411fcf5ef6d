/*
 * Extends the storm library's slider quiz row so that the slider's content description is set to
 * the value label's text, both when the row is bound and each time the slider moves. The nested
 * factory inflates the storm_quiz_slider layout for this holder.
 */
package com.garmerex.arc.view.holder.storm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garmerex.arc.hfa.R;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * The library's slider question, with the picked value also read out to screen readers.
 */
public class SliderQuizItemViewHolder extends com.garmerex.storm.ui.quiz.view.holder.SliderQuizItemViewHolder {

    public SliderQuizItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void populateView(SliderQuizItem model) {
        // Runs after super, so the description takes the label's text as super leaves it.
        super.populateView(model);
        slider.setContentDescription(value.getText());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        slider.setContentDescription(value.getText());
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public SliderQuizItemViewHolder createViewHolder(ViewGroup parent) {
            // attachToRoot is false because the list attaches the row itself.
            return new SliderQuizItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_quiz_slider, parent, false));
        }
    }
}
