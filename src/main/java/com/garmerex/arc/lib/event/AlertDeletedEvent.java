package com.garmerex.arc.lib.event;

/**
 * Event that indicates some alert data has been modified so that the app can update data and redraw the UI
 */
public class AlertDeletedEvent {
}
