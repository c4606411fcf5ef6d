package com.garmerex.arc.view.holder;

import android.view.View;

import com.garmerex.arc.lib.util.Views;

/**
 * A plain list row holder: binds the subclass's injected views on construction.
 */
public abstract class Holder<T> {
    protected final View view;

    public Holder(View view) {
        this.view = view;
        // This runs inside the base constructor, before subclass field initialisers. A subclass
        // must not give its injected fields initial values, or those values overwrite the injected
        // views.
        Views.inject(this, view);
    }

    public abstract void populate(T model);
}
