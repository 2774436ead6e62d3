/*
 * Checks the prefixes AMLogging puts before a message, using ShadowLog to read back the last line
 * logged.
 */
package com.am.wrapper;

import static org.junit.Assert.*;

import com.am.ammob.AMLogging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WLoggingTest {

    private static String lastLog() {
        return ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg;
    }

    @Test
    public void prefixesAppearAsTheFlagsSay() {
        String thread = "Thread - \"" + Thread.currentThread().getName().toUpperCase() + "\" ";
        // With both flags false, only " > " precedes the message.
        AMLogging.debug("m", null, false, false);
        assertEquals(" > m", lastLog());
        AMLogging.debug("m", null, true, true);
        // With both flags true, the upper-cased thread name comes first, then two words joined by
        // ": " before " > m".
        assertTrue(lastLog(), lastLog().startsWith(thread) && lastLog().matches(".*\\w+: \\w+ > m"));

        AMLogging.verbose("m", true);
        assertTrue(lastLog(), lastLog().matches("\\w+: \\w+ > m"));
        // Called with no arguments, verbose logs "•" as the message.
        AMLogging.verbose();
        assertTrue(lastLog(), lastLog().matches("\\w+: \\w+ > •"));
    }
}
