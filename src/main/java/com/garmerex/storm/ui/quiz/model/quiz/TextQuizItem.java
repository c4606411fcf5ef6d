package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.TextProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import lombok.Getter;

/**
 * Pick the right options: right when the picked options are exactly the answer's. At most
 * {@code limit} can be picked (0: no limit); picking one more drops the oldest pick.
 */
@Getter
public class TextQuizItem extends QuizItem {
    private ArrayList<TextProperty> options = new ArrayList<>();
    private ArrayList<Integer> answer = new ArrayList<>();
    private int limit;
    private final transient LinkedHashSet<Integer> selected = new LinkedHashSet<>();

    public void toggle(int index) {
        if (!selected.remove(index)) {
            if (limit > 0 && selected.size() >= limit) {
                Iterator<Integer> oldest = selected.iterator();
                oldest.next();
                oldest.remove();
            }
            selected.add(index);
        }
    }

    public boolean isSelected(int index) {
        return selected.contains(index);
    }

    @Override
    public boolean isCorrect() {
        return selected.equals(new HashSet<>(answer));
    }
}
