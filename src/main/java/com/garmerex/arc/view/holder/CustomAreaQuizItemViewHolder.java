/*
 * Replaces the base area quiz item's population when touch exploration is on: the title shows a
 * localised message and the model is marked correct, and the base populateView is not called.
 * Otherwise the base class populates the item as usual.
 */
package com.garmerex.arc.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.garmerex.arc.hfa.R;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.quiz.view.holder.AreaQuizItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class CustomAreaQuizItemViewHolder extends AreaQuizItemViewHolder {

    public CustomAreaQuizItemViewHolder(View view) {
        super(view);
    }

    @Override
    public void populateView(AreaQuizItem model) {
        // getSystemService can return null, so the null check keeps the base path when no
        // accessibility manager is available.
        AccessibilityManager accessibilityManager = (AccessibilityManager) title.getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            title.setText(LocalisationHelper.localise("_TALKBACK_AREA_QUIZ_QUESTION_MESSAGE"));
            model.setCorrect(true);
        } else {
            super.populateView(model);
        }
    }

    /**
     * Inflates the area selection layout unattached and wraps it in this holder.
     */
    public static class Factory extends ViewHolderFactory {

        @Override
        public CustomAreaQuizItemViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.quiz_area_selection, parent, false);

            return new CustomAreaQuizItemViewHolder(view);
        }
    }
}
