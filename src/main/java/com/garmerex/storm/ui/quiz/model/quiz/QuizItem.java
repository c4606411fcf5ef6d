package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;

import lombok.Getter;

/**
 * A question of a quiz; knows whether the user's current answer is right.
 */
@Getter
public abstract class QuizItem extends Model {
    protected TextProperty title;

    public abstract boolean isCorrect();
}
