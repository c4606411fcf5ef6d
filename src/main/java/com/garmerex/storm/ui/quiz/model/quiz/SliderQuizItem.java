package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * Slide to the right value between minimum and maximum; starts at the initial position.
 */
@Getter
public class SliderQuizItem extends QuizItem {
    private ArrayList<ImageProperty> image;
    private TextProperty unit;
    private int minimum;
    private int maximum;
    private int initialPosition;
    private int answer;
    private transient Integer value;

    public int getValue() {
        return value != null ? value : initialPosition;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public boolean isCorrect() {
        return getValue() == answer;
    }
}
