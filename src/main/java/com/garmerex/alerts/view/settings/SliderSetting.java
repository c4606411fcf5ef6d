/*
 * Shows a whole-number setting as a slider row and converts between the slider's 0-based steps and
 * setting values. getView inflates the row and wraps the given listener, so the value label
 * refreshes on each progress change before the caller is told. configure needs getView first: it
 * reads the range, interval and default from a SliderConfigurationProperty and places the slider.
 * getValue turns the current step back into a value. start and interval are shared between
 * configure and getValue.
 */
package com.garmerex.alerts.view.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.alerts.R;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.model.disaster.property.SliderConfigurationProperty;
import com.garmerex.alerts.view.EventSettingsView;

/**
 * A whole-number setting on a slider over the configured range, in steps of the interval.
 */
public class SliderSetting implements EventSettingsView.Setting<Object> {
    /**
     * The caller's listener; when it is null, only the value label reacts to the slider.
     */
    private final SeekBar.OnSeekBarChangeListener listener;
    private SeekBar slider;
    private TextView title;
    private TextView valueView;
    /**
     * These keep their earlier values when a configuration gives no range or a non-positive
     * interval.
     */
    private int start = 0;
    private float interval = 1;

    public SliderSetting(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Null until the view is made.
     */
    public SeekBar getSlider() {
        return slider;
    }

    @Override
    public String getType() {
        return "slider";
    }

    @Override
    public View getView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.setting_slider, viewGroup, false);
        slider = view.findViewById(R.id.setting_slider);
        title = view.findViewById(R.id.setting_title);
        valueView = view.findViewById(R.id.setting_value);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueView.setText(String.valueOf(getValue()));
                if (listener != null) listener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(seekBar);
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(seekBar);
            }
        });
        return view;
    }

    /**
     * The value is a number (or numeric text); anything else starts at the configured default.
     */
    @Override
    public void configure(DisasterEventConfiguration configuration, Object value) {
        title.setText(SettingLabels.nameOf(configuration));
        int end = 0;
        Object fallback = null;
        if (configuration != null && configuration.getProperties() instanceof SliderConfigurationProperty) {
            SliderConfigurationProperty properties = (SliderConfigurationProperty) configuration.getProperties();
            if (properties.getRange() != null) {
                start = properties.getRange().getStart();
                end = properties.getRange().getEnd();
            }
            if (properties.getInterval() > 0) interval = properties.getInterval();
            fallback = properties.getDefaultValue();
        }
        // The step count is (end - start) / interval, rounded and never below 0. A range of 10..50
        // with interval 5 gives max 8. Without slider properties, end stays 0, so a start of 0
        // gives max 0.
        slider.setMax(Math.max(0, Math.round((end - start) / interval)));
        Integer number = toInt(value);
        if (number == null) number = toInt(fallback);
        // A value becomes the step round((value - start) / interval), so 27 in the range above
        // gives round(3.4) = 3. The SeekBar clamps steps outside 0..max. A changed step here also
        // fires onProgressChanged, which reaches the caller's listener with fromUser false.
        slider.setProgress(number == null ? 0 : Math.round((number - start) / interval));
        // The label is set here as well, because setProgress fires no callback when the step does
        // not change.
        valueView.setText(String.valueOf(getValue()));
    }

    @Override
    public Object getValue() {
        // A step becomes the value start + round(step × interval), so step 3 gives 10 + 15 = 25,
        // and 27 passed to configure reads back as 25. The result is boxed as an Integer.
        return start + Math.round(slider.getProgress() * interval);
    }

    private static Integer toInt(Object value) {
        // Numbers and numeric text are truncated toward zero, so 12.7 and "12.7" both give 12.
        // Other text and other types give null.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
