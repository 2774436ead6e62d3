package com.am.ammob;

import com.am.wrapper.WLogging;

/**
 * The ad SDK's name for the WLogging static logger.
 */
public abstract class AMLogging extends WLogging {
}
