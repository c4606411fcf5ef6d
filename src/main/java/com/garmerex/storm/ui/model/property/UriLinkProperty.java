package com.garmerex.storm.ui.model.property;

/**
 * A link handed to whatever app handles its URI (tel:, mailto:, sms:, …).
 */
public class UriLinkProperty extends LinkProperty {
}
