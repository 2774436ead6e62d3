package com.am.analytics;

import com.am.wrapper.WLogging;

/**
 * The analytics part's name for the WLogging static logger.
 */
public abstract class ANLogging extends WLogging {
}
