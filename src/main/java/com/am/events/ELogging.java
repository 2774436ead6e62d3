package com.am.events;

import com.am.wrapper.WLogging;

/**
 * The events part's name for the WLogging static logger.
 */
public abstract class ELogging extends WLogging {
}
