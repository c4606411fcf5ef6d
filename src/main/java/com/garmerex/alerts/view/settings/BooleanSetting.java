/*
 * Shows an on/off setting row for one disaster event configuration and reads the switch state
 * back. getView inflates the row and keeps its switch and title, so it must run before configure.
 * configure fills the label through SettingLabels and sets the switch from the given value or the
 * configured default. getValue then reads the switch.
 */
package com.garmerex.alerts.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garmerex.alerts.R;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.view.EventSettingsView;

/**
 * An on/off setting: a switch with the setting's name.
 */
public class BooleanSetting implements EventSettingsView.Setting<Boolean> {
    private CompoundButton toggle;
    private TextView title;

    @Override
    public String getType() {
        return "boolean";
    }

    @Override
    public View getView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The row is inflated without being attached, so the caller adds it to the parent.
        View view = layoutInflater.inflate(R.layout.setting_boolean, viewGroup, false);
        toggle = view.findViewById(R.id.setting_switch);
        title = view.findViewById(R.id.setting_title);
        return view;
    }

    /**
     * No value (null) falls back to the configured default.
     */
    @Override
    public void configure(DisasterEventConfiguration configuration, Boolean value) {
        title.setText(SettingLabels.nameOf(configuration));
        Object checked = value;
        if (checked == null && configuration != null && configuration.getProperties() != null) {
            checked = configuration.getProperties().getDefaultValue();
        }
        // Only Boolean.TRUE turns the switch on. A missing default, false, or a default of another
        // type, such as the text "true", leaves it off.
        toggle.setChecked(Boolean.TRUE.equals(checked));
    }

    @Override
    public Boolean getValue() {
        // The switch is read live, so the result includes any change the user made after
        // configure.
        return toggle.isChecked();
    }
}
