package com.garmerex.storm.ui.quiz.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * A question answered with a slider; shows the value picked.
 */
public class SliderQuizItemViewHolder extends ViewHolder<SliderQuizItem> implements SeekBar.OnSeekBarChangeListener {
    protected TextView title;
    protected ImageView image;
    protected SeekBar slider;
    protected android.widget.TextView value;
    protected SliderQuizItem model;

    public SliderQuizItemViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.storm_title);
        image = view.findViewById(R.id.storm_image);
        slider = view.findViewById(R.id.storm_slider);
        value = view.findViewById(R.id.storm_value);
    }

    @Override
    public void populateView(SliderQuizItem model) {
        this.model = null;
        title.populate(model.getTitle());
        image.populate(model.getImage());
        slider.setMax(model.getMaximum() - model.getMinimum());
        slider.setProgress(model.getValue() - model.getMinimum());
        slider.setOnSeekBarChangeListener(this);
        this.model = model;
        showValue();
    }

    private void showValue() {
        String unit = UiSettings.getInstance().getTextProcessor().process(model.getUnit());
        value.setText(model.getValue() + (unit == null ? "" : " " + unit));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (model != null) {
            model.setValue(model.getMinimum() + progress);
            showValue();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public SliderQuizItemViewHolder createViewHolder(ViewGroup parent) {
            return new SliderQuizItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_quiz_slider, parent, false));
        }
    }
}
