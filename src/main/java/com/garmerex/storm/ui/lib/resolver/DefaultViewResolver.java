/*
 * Returns, unchanged, the model class and view-holder factory class it was built with; either one
 * may be null, and the getters pass null on as it is.
 */
package com.garmerex.storm.ui.lib.resolver;

import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class DefaultViewResolver implements ViewResolver {
    private final Class<? extends Model> model;
    private final Class<? extends ViewHolderFactory> holder;

    public DefaultViewResolver(Class<? extends Model> model, Class<? extends ViewHolderFactory> holder) {
        this.model = model;
        this.holder = holder;
    }

    @Override
    public Class<? extends Model> getModel() {
        return model;
    }

    @Override
    public Class<? extends ViewHolderFactory> getHolder() {
        return holder;
    }
}
