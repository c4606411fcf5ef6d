package com.garmerex.storm.ui.quiz.model.list.collection;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.LinkProperty;

import lombok.Getter;

/**
 * A cell for one quiz: the link that opens it and the id of the badge it awards.
 */
@Getter
public class QuizCollectionItem extends Model {
    private LinkProperty quiz;
    /**
     * The badge this quiz awards, looked up by id.
     */
    private String badgeId;
}
