package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * Tap the right area of a picture: the answer is a polygon in fractions of the picture's width
 * and height (0..1).
 */
@Getter
public class AreaQuizItem extends QuizItem {
    private ArrayList<ImageProperty> image;
    private ArrayList<Point> answer = new ArrayList<>();
    private transient boolean correct;

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    @Override
    public boolean isCorrect() {
        return correct;
    }

    /** Whether the point (fractions of the picture) falls inside the answer polygon. */
    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = answer.size() - 1; i < answer.size(); j = i++) {
            Point a = answer.get(i);
            Point b = answer.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    @Getter
    public static class Point {
        private float x;
        private float y;
    }
}
