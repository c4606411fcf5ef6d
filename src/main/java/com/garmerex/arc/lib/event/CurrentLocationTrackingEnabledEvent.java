package com.garmerex.arc.lib.event;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Change in current location tracking state event. Indicates whether current location tracking for
 * the user has been enabled or disabled
 */
@AllArgsConstructor
@Getter
@ToString
@EqualsAndHashCode
public final class CurrentLocationTrackingEnabledEvent {
    /**
     * True when tracking was turned on, false when it was turned off.
     */
    private final boolean enabled;
}
