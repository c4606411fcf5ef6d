/*
 * Base holder for typed list rows: subclasses bind a model of type T in populateView, and
 * setOnClickListener attaches a click handler to the whole row.
 */
package com.garmerex.arc.view.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewHolder<T> extends RecyclerView.ViewHolder
{
    public ViewHolder(View itemView)
    {
        super(itemView);
    }

    public abstract void populateView(T model);

    public void setOnClickListener(View.OnClickListener listener)
    {
        itemView.setOnClickListener(listener);
    }
}
