package com.garmerex.storm.ui.quiz.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garmerex.arc.hzd.R;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A question with a check box per option; a tap picks or unpicks the option.
 */
public class TextQuizItemViewHolder extends ViewHolder<TextQuizItem> {
    protected TextView title;
    protected LinearLayout options;
    protected final List<CheckBox> checks = new ArrayList<>();
    protected TextQuizItem model;

    public TextQuizItemViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.storm_title);
        options = view.findViewById(R.id.storm_options);
    }

    @Override
    public void populateView(final TextQuizItem model) {
        this.model = model;
        title.populate(model.getTitle());
        options.removeAllViews();
        checks.clear();
        for (int index = 0; index < model.getOptions().size(); index++) {
            final int option = index;
            CheckBox check = new CheckBox(options.getContext());
            check.setText(UiSettings.getInstance().getTextProcessor().process(model.getOptions().get(index)));
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.toggle(option);
                    refresh();
                }
            });
            checks.add(check);
            options.addView(createOption(check, index));
        }
        refresh();
    }

    /** The view of one option, holding its check box. */
    protected View createOption(CheckBox check, int index) {
        return check;
    }

    protected void refresh() {
        for (int index = 0; index < checks.size(); index++) {
            checks.get(index).setChecked(model.isSelected(index));
        }
    }

    public static class Factory extends ViewHolderFactory {
        @Override
        public TextQuizItemViewHolder createViewHolder(ViewGroup parent) {
            return new TextQuizItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.storm_quiz_question, parent, false));
        }
    }
}
