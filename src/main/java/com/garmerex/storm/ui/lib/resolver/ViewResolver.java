package com.garmerex.storm.ui.lib.resolver;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

/**
 * For a JSON class name: the model it is read into and the factory of the view showing it
 * (null for containers, whose children are shown instead).
 */
public interface ViewResolver {
    /**
     * The class the JSON object is read into.
     */
    Class<? extends Model> getModel();

    /**
     * Null for containers, whose children get views instead.
     */
    Class<? extends ViewHolderFactory> getHolder();
}
