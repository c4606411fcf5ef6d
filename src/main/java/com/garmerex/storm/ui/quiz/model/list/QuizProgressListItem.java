package com.garmerex.storm.ui.quiz.model.list;

import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A row showing how many of its quizzes are passed; a tap opens the first one not passed.
 */
@Getter
public class QuizProgressListItem extends ListItem {
    /**
     * In order; a tap opens the first quiz not passed. The list is empty when the JSON gives none.
     */
    private ArrayList<QuizCollectionItem> quizzes = new ArrayList<>();
}
