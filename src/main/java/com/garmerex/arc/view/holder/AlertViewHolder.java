/*
 * Binds one row of the alerts feed into a single shared layout, showing either one alert or a
 * group of alerts for a location. Both populate methods first call populateCommon for the title,
 * location card, affected-area line and bottom margin. They then show or hide the group section,
 * description and date views, because a recycled row keeps whatever the previous bind set. Click
 * and long-click handlers are replaced or cleared on every bind. Long presses open a delete popup
 * that records alert ids in the deleted_alerts preferences and posts an AlertDeletedEvent on the
 * bus.
 */
package com.garmerex.arc.view.holder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.garmerex.alerts.constant.AlertConstants;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.arc.hfa.R;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.feed.AlertDetailsActivity;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.event.AlertDeletedEvent;
import com.garmerex.arc.lib.helper.BusHelper;
import com.garmerex.arc.lib.util.AlertUtils;
import com.garmerex.arc.lib.util.DateUtils;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.model.AlertGroup;
import com.garmerex.sharedclasses.util.DistanceTextUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.Mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@Views.Injectable
public class AlertViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Receives the tapped row view and the alert it shows.
     */
    public interface AlertListener
    {
        void onAlertClicked(View v, Alert alert);
    }

    /**
     * Receives the group when the whole grouped row is tapped; taps on single grouped entries open
     * details directly instead.
     */
    public interface AlertGroupListener
    {
        void onAlertGroupClicked(AlertGroup alertGroup);
    }

    /**
     * FULL shows the affected-area line and the location card, and CONDENSED hides both. An
     * expired alert still shows its expired label in the affected-area line.
     */
    public enum AlertStyle
    {
        FULL, CONDENSED
    }

    /**
     * TextUtils.ellipsize takes this as the available width in pixels, measured with a new default
     * TextPaint. The cut point therefore depends on that paint's text size, not on a character
     * count.
     */
    private static final int ALERT_DESCRIPTION_SIZE = 400;

    // Common
    @Views.InjectView(R.id.icon_container)
    private ViewGroup iconContainer;
    @Views.InjectView(R.id.alert_type)
    private TextView alertTypeText;
    @Views.InjectView(R.id.description)
    private TextView description;
    @Views.InjectView(R.id.location_card)
    private CardView locationCard;
    @Views.InjectView(R.id.location_image)
    private ImageView locationImage;
    @Views.InjectView(R.id.location_name)
    private TextView locationName;
    @Views.InjectView(R.id.date_text)
    private TextView dateText;
    @Views.InjectView(R.id.affected_area)
    private TextView affectedArea;

    // Group layout
    @Views.InjectView(R.id.grouped_alerts_overflow_container)
    private ViewGroup groupedAlertsOverflowContainer;
    @Views.InjectView(R.id.grouped_alerts_overflow_view_all)
    private TextView groupedAlertsOverflowViewAll;
    @Views.InjectView(R.id.grouped_alerts_overflow_count)
    private TextView groupedAlertsOverflowCountText;
    @Views.InjectView(R.id.alerts_count_text)
    private TextView alertsCountText;
    /**
     * There are three fixed slots. populateGroup fills one per alert in list order, and any alerts
     * beyond them go into the overflow count.
     */
    @Views.InjectViews({R.id.grouped_alert_1_container, R.id.grouped_alert_2_container, R.id.grouped_alert_3_container})
    private List<ViewGroup> groupedAlertContainers;
    @Views.InjectViews({R.id.grouped_alert_1_date, R.id.grouped_alert_2_date, R.id.grouped_alert_3_date})
    private List<TextView> groupedAlertDateText;
    @Views.InjectViews({R.id.grouped_alert_1_type, R.id.grouped_alert_2_type, R.id.grouped_alert_3_type})
    private List<TextView> groupedAlertTypeText;
    @Views.InjectView(R.id.group_container)
    private ViewGroup groupContainer;

    /**
     * Bottom margin in dp, converted to pixels on each bind in populateCommon.
     */
    private float bottomMarginDp;

    public AlertViewHolder(final ViewGroup container, final float bottomMarginDp)
    {
        super(LayoutInflater.from(container.getContext()).inflate(R.layout.alert_item, container, false));

        Views.inject(this, itemView);
        LocalisationHelper.localise(itemView);

        this.bottomMarginDp = bottomMarginDp;
    }

    public void populate(final Alert alert, AlertStyle style, final AlertListener listener, final boolean deleteable)
    {
        // An expired alert requested as FULL is downgraded to CONDENSED, which hides its location
        // card and summary. The expired label set at the end of this method then reuses the
        // affected-area line.
        style = (alert.isExpired() && style == AlertStyle.FULL) ? AlertStyle.CONDENSED : style;

        populateCommon(style, alert.getLocation(), AlertUtils.getCategoryId(alert), alert.getEvent());
        // This also resets the visibility of dateText, which the group populate sets to GONE.
        populateAlertDates(alert, dateText);

        if (listener != null)
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onAlertClicked(v, alert);
                }
            });

            // The long press handler is only set when deleteable; otherwise one left by a previous
            // bind is removed.
            if (deleteable)
            {
                itemView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        return promptDeleteAlerts(v, Collections.singletonList(alert));
                    }
                });
            }
            else
            {
                itemView.setOnLongClickListener(null);
            }
        }
        else
        {
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
        }

        // Hides the group section that a recycled group row may have left visible.
        groupContainer.setVisibility(View.GONE);

        // Show description if available and truncate appropriately
        if (!TextUtils.isEmpty(alert.getDescription()))
        {
            description.setVisibility(View.VISIBLE);

            String text = DistanceTextUtils.formatDescription(alert.getDescription());
            TextPaint textPaint = new TextPaint();
            description.setText(TextUtils.ellipsize(text, textPaint, ALERT_DESCRIPTION_SIZE, TextUtils.TruncateAt.END));
        }
        else
        {
            description.setVisibility(View.GONE);
            description.setText("");
        }

        // This runs after populateCommon, which hid affectedArea for the CONDENSED style, so here
        // the view is made visible again with the localised expired label.
        if (alert.isExpired())
        {
            affectedArea.setVisibility(View.VISIBLE);
            affectedArea.setText(LocalisationHelper.localise("_FEED_ALERT_EXPIRED"));
        }
    }

    public void populate(final AlertGroup alertGroup, MonitoredLocation location, final AlertGroupListener listener)
    {
        // Passing a null event makes the title the disaster category name rather than a single
        // event name.
        populateCommon(AlertStyle.FULL, location, alertGroup.getDisasterId(), null);
        populateGroup(alertGroup);

        if (listener != null)
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onAlertGroupClicked(alertGroup);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Anchors the popup on the title view and offers to delete every alert in the
                    // group at once.
                    return promptDeleteAlerts(alertTypeText, alertGroup.getAlerts());
                }
            });
        }
        else
        {
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
        }

        groupContainer.setVisibility(View.VISIBLE);
        description.setVisibility(View.GONE);
        dateText.setVisibility(View.GONE);
        // The size of the whole group fills the ALERTS placeholder. For example, a five-alert
        // group shows 5 even though only three slots are visible.
        alertsCountText.setText(LocalisationHelper.localise("_FEED_ALERTGROUP_HEADER_ISSUED", new Mapping("ALERTS", alertGroup.getAlerts().size())));
    }

    /**
     * Sets the title for every style, but only FULL fills the location card and the summary line.
     * The contacts set is read from the contacts preferences under the location's identifier. It
     * uses an empty key when there is no location and an empty set when nothing is stored.
     */
    private void populateCommon(AlertStyle style, MonitoredLocation location, int categoryId, Integer event)
    {
        populateAlertType(categoryId, event, alertTypeText);

        if (style == AlertStyle.FULL)
        {
            String locationIdentifier = location != null ? location.getIdentifier() : "";
            Set<String> contacts = itemView.getContext().getSharedPreferences("contacts", Activity.MODE_MULTI_PROCESS).getStringSet(locationIdentifier, Collections.<String>emptySet());

            affectedArea.setVisibility(View.VISIBLE);
            locationCard.setVisibility(View.VISIBLE);

            populateLocationCard(location, categoryId);
            populateAlertSummary(location, contacts);
        }
        else
        {
            affectedArea.setVisibility(View.GONE);
            locationCard.setVisibility(View.GONE);
        }

        // Converts bottomMarginDp to pixels for the current density and truncates the result: 8 dp
        // at density 2.0 gives 16 px, and 8 dp at 1.5 gives 12.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomMarginDp, itemView.getResources().getDisplayMetrics());
        itemView.setLayoutParams(layoutParams);
    }

    /**
     * The colour comes from Constants keyed by category id, falling back to black. Without an
     * event, the text is the category name (default Unknown alerts), replaced by the localised
     * disaster name plus the feed title when the disaster manager knows the category. With an
     * event, the disaster manager's event name is used, otherwise the AlertConstants name,
     * otherwise Unknown.
     */
    private void populateAlertType(int categoryId, Integer event, TextView textView)
    {
        Integer colour = Constants.getColours().get(categoryId);
        if (colour != null)
        {
            textView.setTextColor(colour);
        }
        else
        {
            textView.setTextColor(Color.BLACK);
        }

        if (event == null)
        {
            textView.setText(AlertConstants.getCategories().get(categoryId, "Unknown alerts"));

            Disaster disaster = AlertUtils.findDisasterById(AppConfiguration.getInstance().getDisasterManager(), categoryId);
            if (disaster != null)
            {
                textView.setText(disaster.getName(MainApplication.getLocale(itemView.getContext())) + " " + LocalisationHelper.localise("_FEED_NAVIGATION_TITLE"));
            }
        }
        else
        {
            DisasterEvent disasterEvent = AppConfiguration.getInstance().getDisasterManager().getEventForDisaster(categoryId, event);
            if (disasterEvent != null)
            {
                textView.setText(disasterEvent.getName(MainApplication.getLocale(itemView.getContext())));
            }
            else
            {
                textView.setText(AlertConstants.getEvents().get(event, "Unknown"));
            }
        }
    }

    /**
     * Builds the summary from the contact count and the location name. Two contacts and a location
     * named Home give Affecting you and 2 friends in Home, one contact gives and 1 friend, and no
     * contacts with no name give just Affecting you.
     */
    private void populateAlertSummary(MonitoredLocation location, Set<String> contacts)
    {
        String affectingYou = "";
        String locationString = "";

        if (!contacts.isEmpty())
        {
            affectingYou = String.format(" and %d %s", contacts.size(), contacts.size() == 1 ? "friend" : "friends");
        }

        if (location != null && !TextUtils.isEmpty(location.getName()))
        {
            locationString = " in " + location.getName();
        }

        affectedArea.setText(String.format("Affecting you%s%s", affectingYou, locationString));
    }

    /**
     * Uses the effective timestamp string and hides the view when it is null. Otherwise it shows
     * the short date, the localised at connective and the time, all formatted from that string.
     */
    private void populateAlertDates(Alert alert, TextView textView)
    {
        String formattedDate = alert.getTimestamps().getEffective();

        if (formattedDate != null)
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(String.format("%s %s %s", DateUtils.getShortFormattedDate(itemView.getContext(), formattedDate), LocalisationHelper.localise("_FEED_ALERT_AT_TIME"), DateUtils.getFormattedTime(itemView.getContext(), formattedDate)));
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * A null location hides the card and skips the icons. Otherwise LocationCardViewHelper fills
     * the card background and contact icons, and when the category matches a disaster, its image
     * is added to iconContainer.
     */
    private void populateLocationCard(MonitoredLocation location, int disasterId)
    {
        if (location == null)
        {
            locationCard.setVisibility(View.GONE);
            return;
        }

        locationCard.setVisibility(View.VISIBLE);
        locationName.setText(location.getName());

        LocationCardViewHelper.populateCardBackground(locationImage, location);
        LocationCardViewHelper.populateCardContacts(iconContainer, location, R.layout.icon_image_stub_large, R.layout.icon_image_overflow_stub_large);

        Disaster disaster = AlertUtils.findDisasterById(AppConfiguration.getInstance().getDisasterManager(), disasterId);

        if (disaster != null)
        {
            View imageStub = LayoutInflater.from(itemView.getContext()).inflate(R.layout.icon_image_stub_large, iconContainer, false);
            String imageUrl = disaster.getImage();
            AppConfiguration.getInstance().getImageLoader().displayImage(imageUrl, (ImageView) imageStub, MainApplication.getImageOptions());
            // Index 0 puts the disaster image before the contact icons added just above.
            iconContainer.addView(imageStub, 0);
            iconContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one slot per alert up to the slot count and hides the rest. Each slot's type text is
     * set to a fixed dark grey after populateAlertType, which overrides the category colour.
     */
    private void populateGroup(final AlertGroup group)
    {
        for (int i = 0; i < groupedAlertContainers.size(); i++)
        {
            if (group.getAlerts().size() > i)
            {
                final Alert alert = group.getAlerts().get(i);
                groupedAlertContainers.get(i).setVisibility(View.VISIBLE);

                populateAlertDates(alert, groupedAlertDateText.get(i));
                populateAlertType(AlertUtils.getCategoryId(alert), alert.getEvent(), groupedAlertTypeText.get(i));
                groupedAlertTypeText.get(i).setTextColor(Color.rgb(33, 33, 33));

                groupedAlertContainers.get(i).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(v.getContext(), AlertDetailsActivity.class);
                        // The alert is picked at tap time by the tapped slot's index, from the
                        // group captured at this bind.
                        intent.putExtra("alert", group.getAlerts().get(groupedAlertContainers.indexOf(v)));
                        v.getContext().startActivity(intent);
                    }
                });

                groupedAlertContainers.get(i).setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        List<Alert> alerts = new ArrayList<>();
                        alerts.add(group.getAlerts().get(groupedAlertContainers.indexOf(v)));
                        return promptDeleteAlerts(v, alerts);
                    }
                });
            }
            else
            {
                groupedAlertContainers.get(i).setVisibility(View.GONE);
            }
        }

        // With 5 alerts and 3 slots, the overflow line shows 2 as ADDITIONAL, and the view-all
        // text copies the title's category colours.
        if (group.getAlerts().size() > groupedAlertContainers.size())
        {
            int additional = group.getAlerts().size() - groupedAlertContainers.size();

            groupedAlertsOverflowContainer.setVisibility(View.VISIBLE);
            groupedAlertsOverflowCountText.setText(LocalisationHelper.localise("_FEED_ALERTGROUP_ADDITIONAL_TITLE", new Mapping("ADDITIONAL", additional)));
            groupedAlertsOverflowViewAll.setTextColor(alertTypeText.getTextColors());
        }
        else
        {
            groupedAlertsOverflowContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a delete popup anchored on the given view and returns true, so the long press counts
     * as handled. The parameter shadows the itemView field, so the anchor can be a single slot or
     * the title rather than the whole row.
     */
    private boolean promptDeleteAlerts(final View itemView, final Collection<Alert> alerts)
    {
        final PopupMenu popupMenu = new PopupMenu(itemView.getContext(), itemView);
        popupMenu.getMenuInflater().inflate(R.menu.menu_delete, popupMenu.getMenu());
        if (alerts.size() > 1)
        {
            // A single alert keeps the menu's default title; more than one switches it to the
            // plural wording.
            popupMenu.getMenu().findItem(R.id.delete).setTitle("Delete Alerts");
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.delete)
                {
                    // Each alert id is stored with an empty value in deleted_alerts. apply writes
                    // asynchronously, and an AlertDeletedEvent is then posted on the bus.
                    SharedPreferences.Editor sharedPreferencesEditor = itemView.getContext().getSharedPreferences("deleted_alerts", Activity.MODE_PRIVATE).edit();
                    for (Alert alert : alerts)
                        sharedPreferencesEditor.putString(alert.getId(), "");
                    sharedPreferencesEditor.apply();

                    BusHelper.getInstance().post(new AlertDeletedEvent());
                    return true;
                }
                return false;
            }
        });

        popupMenu.show();
        return true;
    }
}
