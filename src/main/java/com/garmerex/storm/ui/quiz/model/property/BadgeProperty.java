package com.garmerex.storm.ui.quiz.model.property;

import android.content.Context;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;

import java.util.ArrayList;

import lombok.Getter;

/**
 * A badge a quiz awards: its id, title, icon and the text shared with it.
 */
@Getter
public class BadgeProperty {
    private String id;
    private TextProperty title;
    private ArrayList<ImageProperty> icon;
    private TextProperty shareMessage;

    /**
     * Checks the ids stored in preferences, not the loaded badge list, so it works before badges
     * are loaded. A null id is never achieved.
     */
    public boolean hasAchieved(Context context) {
        return BadgeManager.getInstance().isAchieved(context, id);
    }
}
