package com.garmerex.arc.view.delegate;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility delegate for a seek bar that refreshes the slider text and filters which events
 * are sent.
 */
public class CustomSeekBarDelegate extends View.AccessibilityDelegate {

	private final OnUpdateSliderListener listener;

	public CustomSeekBarDelegate(OnUpdateSliderListener listener) {
		this.listener = listener;
	}

	@Override
	public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);

		// Update the slider text for any event other than a selection
		if(event.getEventType() != AccessibilityEvent.TYPE_VIEW_SELECTED) {
			// Lets the listener update the text before the event is filled, so spoken feedback
			// matches the current value.
			listener.onUpdateSliderText();
		}
	}

	@Override
	public void sendAccessibilityEvent(View host, int eventType) {
		// Accessibility focus events are sent as focus-cleared events instead
		super.sendAccessibilityEvent(host, eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED ? AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED : eventType);
	}

	@Override
	public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
		// Content-changed and selection events are not sent
		if(event.getEventType() != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && event.getEventType() != AccessibilityEvent.TYPE_VIEW_SELECTED) {
			super.sendAccessibilityEventUnchecked(host, event);
		}
	}

	public interface OnUpdateSliderListener {
		void onUpdateSliderText();
	}
}
