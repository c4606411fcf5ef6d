package com.garmerex.storm.ui.quiz.model.grid;

import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;

/**
 * A grid cell for one quiz.
 */
public class QuizGridItem extends QuizCollectionItem {
}
