package com.garmerex.arc.lib.event;

/**
 * Event indicating the 'What's New' card has been viewed on the Hub
 */

public class WhatsNewViewedEvent {
}
