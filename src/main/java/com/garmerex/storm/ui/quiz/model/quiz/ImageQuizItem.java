package com.garmerex.storm.ui.quiz.model.quiz;

import com.garmerex.storm.ui.model.property.ImageProperty;

import java.util.ArrayList;

import lombok.Getter;

/**
 * Pick the right pictures: a text question whose options each have an image.
 */
@Getter
public class ImageQuizItem extends TextQuizItem {
    private ArrayList<ArrayList<ImageProperty>> images = new ArrayList<>();
}
