/*
 * Supplies a static list footer to the ViewHolder base class and ViewHolderFactory it uses. The
 * nested Factory inflates the list_footer layout without attaching it to the parent. populateView
 * does nothing, so the footer looks the same whatever CardFooter it is given.
 */
package com.garmerex.arc.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmerex.arc.hfa.R;
import com.garmerex.arc.view.CardFooter;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;

public class CardFooterViewHolder extends com.garmerex.storm.ui.view.holder.ViewHolder<CardFooter>
{
    public CardFooterViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void populateView(CardFooter resource)
    {
    }

    public static class Factory extends ViewHolderFactory
    {
        @Override
        public CardFooterViewHolder createViewHolder(ViewGroup parent)
        {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer, parent, false);
            return new CardFooterViewHolder(inflatedView);
        }
    }
}
