package com.garmerex.arc.lib.event;

/**
 * Event that indicates a new badge has been achieved
 */
public class BadgeAchievedEvent {
}
