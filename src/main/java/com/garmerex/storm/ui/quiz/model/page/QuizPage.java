package com.garmerex.storm.ui.quiz.model.page;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.quiz.model.quiz.QuizItem;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A quiz: its questions are the page's children; it is won when every question is answered
 * right, and the win awards its badge.
 */
@Getter
public class QuizPage extends Page {
    /**
     * Awarded on a win. A null id awards nothing.
     */
    private String badgeId;
    private TextProperty winMessage;
    private TextProperty loseMessage;

    /**
     * Only QuizItem children count as questions, and other rows are skipped. Each call builds a
     * new list.
     */
    public List<QuizItem> getQuestions() {
        List<QuizItem> questions = new ArrayList<>();
        for (Model child : children) {
            if (child instanceof QuizItem) questions.add((QuizItem) child);
        }
        return questions;
    }

    public boolean isWin() {
        List<QuizItem> questions = getQuestions();
        for (QuizItem question : questions) {
            if (!question.isCorrect()) return false;
        }
        // A quiz with no questions is never won; otherwise every question must be right. With 3 of
        // 3 correct it wins, with 2 of 3 it loses.
        return !questions.isEmpty();
    }
}
