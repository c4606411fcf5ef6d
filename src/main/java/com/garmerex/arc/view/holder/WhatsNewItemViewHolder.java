/*
 * Renders the What's New entry in a list and opens the what's-new page when the entry is tapped.
 * The nested Factory inflates the row layout and builds the holder, whose constructor caches the
 * child views and the item view's context. populateView builds the title from a fixed localisation
 * key rather than from the model. It also installs a click listener that launches the named page
 * and sends an analytics event.
 */
package com.garmerex.arc.view.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.manager.SettingsManager;
import com.garmerex.storm.ui.model.list.NativeListItem;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.view.ImageView;
import com.garmerex.storm.ui.view.TextView;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.arc.hfa.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WhatsNewItemViewHolder extends com.garmerex.storm.ui.view.holder.ViewHolder<NativeListItem>
{

    protected Context context;
    protected ImageView image;
    protected TextView title;
    protected TextView description;
    protected LinearLayout embeddedLinksContainer;
    protected ImageView notificationDot;
    protected InternalLinkProperty link;
    private final SettingsManager settingsManager;

    public WhatsNewItemViewHolder(View itemView)
    {
        super(itemView);

        settingsManager = AppConfiguration.getInstance().getSettingsManager();

        context = itemView.getContext();
        this.image = itemView.findViewById(R.id.image);
        this.title = itemView.findViewById(R.id.title);
        this.description = itemView.findViewById(com.garmerex.arc.hfa.R.id.description);
        this.embeddedLinksContainer = itemView.findViewById(com.garmerex.arc.hfa.R.id.embedded_links_container);
        this.notificationDot = itemView.findViewById(com.garmerex.arc.hfa.R.id.notification_dot);
    }

    @Override
    public void populateView(NativeListItem model)
    {
        Map<String, String> titleTranslationMap = new HashMap<>();
        // The map's one entry pairs the device's current language code, such as "en", with the
        // localisation key, and that map becomes the title's text property.
        titleTranslationMap.put(Locale.getDefault().getLanguage(), "_INFO_WHATSNEW_TITLE");

        TextProperty titlePropertyLocal = new TextProperty(titleTranslationMap);

        this.title.populate(titlePropertyLocal);

        // Each bind replaces any earlier listener; the context it uses is the one taken from the
        // item view in the constructor.
        this.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Push up the whats new page
                MainApplication.launchNamedStormPage(context, "whats_new");

                AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Info", "What New");
            }
        });
    }

    public static class Factory extends ViewHolderFactory
    {
        @Override
        public WhatsNewItemViewHolder createViewHolder(ViewGroup parent)
        {
            // Passing false leaves attaching the row to its caller, while parent still supplies
            // the layout parameters.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(com.garmerex.arc.hfa.R.layout.whats_new_item_view, parent, false);

            return new WhatsNewItemViewHolder(itemView);
        }
    }
}
