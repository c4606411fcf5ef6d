/*
 * Shows a read-only setting row: a label and a value as text. getView keeps the two text views, so
 * configure must be called after it. configure picks the value and fills both views, and getValue
 * returns whatever configure picked.
 */
package com.garmerex.alerts.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.alerts.R;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.view.EventSettingsView;

/**
 * A setting the user cannot change: it shows its name and always gives the configured value.
 */
public class FixedSetting implements EventSettingsView.Setting<Object> {
    private TextView title;
    private TextView valueView;
    private Object value;

    @Override
    public String getType() {
        return "fixed";
    }

    @Override
    public View getView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.setting_fixed, viewGroup, false);
        title = view.findViewById(R.id.setting_title);
        valueView = view.findViewById(R.id.setting_value);
        return view;
    }

    @Override
    public void configure(DisasterEventConfiguration configuration, Object value) {
        // Unlike the other settings, the configured default wins over the value passed in. The
        // passed value is used only when there is no default, so a default of 5 and a value of 3
        // gives 5.
        Object configured = configuration != null && configuration.getProperties() != null
                ? configuration.getProperties().getDefaultValue() : null;
        this.value = configured != null ? configured : value;
        title.setText(SettingLabels.nameOf(configuration));
        // A null value shows as empty text rather than "null".
        valueView.setText(this.value == null ? "" : String.valueOf(this.value));
    }

    @Override
    public Object getValue() {
        return value;
    }
}
