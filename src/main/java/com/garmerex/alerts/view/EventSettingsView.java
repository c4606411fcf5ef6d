/*
 * Vertical settings row for one disaster event. On construction it inflates a header with a title,
 * an enable toggle and an icon. populateFor fills the header from a DisasterEvent and builds one
 * sub-setting view per configured property, keyed by "notify", "sound" or "severity", into the
 * subview container. getLocationSetting copies the current sub-setting values back into the
 * MonitoredLocationSetting. Checking or unchecking the toggle shows or hides the sub-settings,
 * then forwards the change to an optional outside listener. setSeekBarChangeListener must be
 * called before populateFor for a slider to receive it.
 */
package com.garmerex.alerts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.ModuleSettings;
import com.garmerex.alerts.R;
import com.garmerex.alerts.model.MonitoredLocationSetting;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.view.settings.BooleanSetting;
import com.garmerex.alerts.view.settings.FixedSetting;
import com.garmerex.alerts.view.settings.SliderSetting;

import java.util.HashMap;
import java.util.Map;

/**
 * This view shows a single setting for a disaster event. It contains whether or not to notify the user, the sound
 * of the notification, and the severity of the disaster at which the user should be notified.
 */
public class EventSettingsView extends LinearLayout {
    /**
     * The setting being edited. populateFor creates it with config defaults when none is passed in
     * editable mode, and getLocationSetting writes the sub-setting values into it.
     */
    private MonitoredLocationSetting locationSetting;

    private DisasterEvent event;

    private TextView settingTitle;
    private CompoundButton enabled;

    /**
     * Stays null until populateFor builds a slider sub-setting; after that it holds the slider of
     * the last slider built.
     */
    private SeekBar seekBar;
    private ImageView settingsIcon;

    /**
     * Called by the header toggle's own listener, after the sub-setting container has been shown
     * or hidden.
     */
    private CompoundButton.OnCheckedChangeListener enabledButtonToggledListener;

    /**
     * Handed to each SliderSetting when it is constructed, so replacing it later does not reach
     * sliders that already exist.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;

    /**
     * Cleared and refilled on every populateFor call; getLocationSetting reads back only the keys
     * present here.
     */
    private Map<String, Setting> addedSettings = new HashMap<>();

    public EventSettingsView(Context context) {
        super(context);
        setupLayout();
    }

    public EventSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public DisasterEvent getEvent() {
        return event;
    }

    public TextView getSettingTitle() {
        return settingTitle;
    }

    public CompoundButton getEnabled() {
        return enabled;
    }

    public CompoundButton.OnCheckedChangeListener getEnabledButtonToggledListener() {
        return enabledButtonToggledListener;
    }

    public void setEnabledButtonToggledListener(CompoundButton.OnCheckedChangeListener enabledButtonToggledListener) {
        this.enabledButtonToggledListener = enabledButtonToggledListener;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        return seekBarChangeListener;
    }

    /***
     * Sets the on change listener for the SeekBar
     * @param seekBarChangeListener The listener to set
     */
    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        // Only sliders built by a later populateFor call get this listener.
        this.seekBarChangeListener = seekBarChangeListener;
    }

    public ImageView getSettingsIcon() {
        return settingsIcon;
    }

    /**
     * Get all the sub settings added to this class
     *
     * @return the added sub settings, keyed by name
     */
    public Map<String, Setting> getAddedSettings() {
        // Returns the map itself, not a copy, so changes made by the caller alter what
        // getLocationSetting reads.
        return addedSettings;
    }

    /**
     * Populates the settings view for a disaster event
     *
     * @param event The disaster event
     */
    public void populateFor(DisasterEvent event) {
        populateFor(event, null);
    }


    /**
     * Populates the settings view for a disaster event
     *
     * @param event           The disaster event
     * @param locationSetting The existing options set for this disaster event, use null to create a new one
     */
    public void populateFor(DisasterEvent event, MonitoredLocationSetting locationSetting) {
        populateFor(event, locationSetting, true);
    }

    /***
     * Populates the settings view for a disaster event
     *
     * @param event           The disaster event
     * @param locationSetting The existing options set for this disaster event, use null to create a new one
     * @param editable        Whether the settings can be changed
     */
    public void populateFor(DisasterEvent event, MonitoredLocationSetting locationSetting, boolean editable) {
        // Read-only mode disables and dims the toggle but leaves its checked state as it was, and
        // no sub-settings are built further down; a null locationSetting stays null here.
        if (!editable) {
            this.enabled.setEnabled(false);
            this.setAlpha(0.6f);
        }
        else if (locationSetting == null) {
            // No saved setting exists yet, so a fresh one is created for this event id and filled
            // with the config defaults. The toggle is unchecked because nothing has been saved.
            locationSetting = new MonitoredLocationSetting();
            locationSetting.setEvent(event.getId());

            if (event.getConfig() != null) {
                locationSetting.setSeverity(event.getConfig().getSeverity().getProperties().getDefaultValue());
                locationSetting.setNotify(event.getConfig().getNotify().getProperties().getDefaultValue());
                locationSetting.setSound(event.getConfig().getSound().getProperties().getDefaultValue());
            }

            // setChecked notifies the header listener only when the checked state actually
            // changes, which also hides the container and calls enabledButtonToggledListener.
            this.enabled.setChecked(false);
        }
        else {
            this.enabled.setChecked(true);
        }

        this.event = event;
        this.locationSetting = locationSetting;

        // The title uses the language of ModuleSettings.LOCALE.
        this.settingTitle.setText(event.getName(ModuleSettings.LOCALE.getLanguage()));

        LinearLayout subviewContainer = findViewById(R.id.subview_container);
        // Old sub-views and their map entries are removed, so calling populateFor again does not
        // stack duplicates.
        subviewContainer.removeAllViewsInLayout();

        this.addedSettings.clear();

        if (editable && event.getConfig() != null) {
            //Used to tie the setting values pulled from a configuration to the value from a location setting
            DisasterEventConfiguration[ ] eventProperties =
                    {event.getConfig().getNotify(), event.getConfig().getSound(), event.getConfig().getSeverity()};
            Object[ ] values =
                    {locationSetting.getNotify(), locationSetting.getSound(), locationSetting.getSeverity()};
            // The map keys that getLocationSetting looks up. Their order must match the two arrays
            // above, because index i ties a config entry to its stored value.
            String[ ] names = {"notify", "sound", "severity"};

            for (int i = 0; i < eventProperties.length; i++) {
                Setting setting;
                DisasterEventConfiguration eventProperty = eventProperties[i];

                // The type is matched case-insensitively. An unknown type gets no view and no map
                // entry, so getLocationSetting leaves that field as it was.
                if ("boolean".equalsIgnoreCase(eventProperty.getType())) {
                    setting = new BooleanSetting();
                }
                else if ("slider".equalsIgnoreCase(eventProperty.getType())) {
                    setting = new SliderSetting(this.seekBarChangeListener);
                    // With more than one slider property, seekBar ends up pointing at the last one
                    // built.
                    this.seekBar = ((SliderSetting) setting).getSlider();
                }
                else if ("fixed".equalsIgnoreCase(eventProperty.getType())) {
                    setting = new FixedSetting();
                }
                else {
                    continue;
                }

                addedSettings.put(names[i], setting);
                addSubSettingView(eventProperty, setting, values[i]);
            }
        }
    }

    /**
     * The unchecked warning comes from Setting being used as a raw type in addedSettings.
     */
    @SuppressWarnings("unchecked")
    public MonitoredLocationSetting getLocationSetting() {
        // An unchecked toggle returns null instead of the stored setting, however the sub-settings
        // are set.
        if (!this.enabled.isChecked()) {
            return null;
        }

        // The (boolean) and (int) casts unbox the value, so a null value throws a
        // NullPointerException and a value of another type throws a ClassCastException.
        if (addedSettings.containsKey("notify"))
            this.locationSetting.setNotify((boolean) addedSettings.get("notify").getValue());

        if (addedSettings.containsKey("sound"))
            this.locationSetting.setSound(addedSettings.get("sound").getValue());

        if (addedSettings.containsKey("severity"))
            this.locationSetting.setSeverity((int) addedSettings.get("severity").getValue());

        return this.locationSetting;
    }

    /**
     * Even when getView returns null, the setting has already been configured and added to
     * addedSettings, so its value is still read back.
     */
    private void addSubSettingView(DisasterEventConfiguration property, Setting setting, Object value) {
        if (this.getContext() == null) {
            throw new NullPointerException("Parent context is null in EventSettingsView");
        }

        View view = setting.getView(LayoutInflater.from(this.getContext()), findViewById(R.id.subview_container));

        setting.configure(property, value);

        if (view != null) {
            LinearLayout subviewContainer = findViewById(R.id.subview_container);
            subviewContainer.addView(view);
        }
    }

    private void addDividerView() {
        if (this.getContext() != null) {
            LayoutInflater.from(this.getContext()).inflate(R.layout.setting_divider, this, true);
        }
    }

    private void setupLayout() {
        // Turns off the framework's saving of this view's own state; what the view shows comes
        // from populateFor instead.
        this.setSaveEnabled(false);
        this.setOrientation(LinearLayout.VERTICAL);

        addDefaultHeader();
    }

    private void addDefaultHeader() {
        if (this.getContext() != null) {
            // Inflating with attachToRoot true makes the header's children part of this layout,
            // which is what lets the findViewById calls below find them.
            LayoutInflater.from(this.getContext()).inflate(R.layout.setting_view, this, true);
            this.settingTitle = findViewById(R.id.title);
            this.enabled = findViewById(R.id.enabled);
            this.settingsIcon = findViewById(R.id.setting_icon);

            // The toggle is unchecked before the listener is attached, so this first change
            // triggers no callback.
            this.enabled.setChecked(false);

            this.enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean b) {
                    // GONE rather than INVISIBLE, so hidden sub-settings take up no space in the
                    // layout.
                    findViewById(R.id.subview_container).setVisibility(b ? View.VISIBLE : View.GONE);

                    if (EventSettingsView.this.enabledButtonToggledListener != null) {
                        EventSettingsView.this.enabledButtonToggledListener.onCheckedChanged(button, b);
                    }
                }
            });
        }
    }

    /**
     * A sub-setting with value type E. getView builds its view, configure applies the config entry
     * and the stored value, and getValue returns the current value for getLocationSetting.
     */
    public interface Setting<E> {
        String getType();

        View getView(LayoutInflater layoutInflater, ViewGroup viewGroup);

        void configure(DisasterEventConfiguration configuration, E value);

        E getValue();
    }
}
