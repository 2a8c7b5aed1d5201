/*
 * Checks that ScriptTools.script builds a "javascript:" URL calling the named function, with each
 * argument single-quoted and percent-encoded. With no arguments the call is empty, "cb()".
 * Decoding the URL gives the exact call the page would run, and the common package's script gives
 * the same result for one argument.
 */
package kr.co.fenlera.base.core.tools;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScriptToolsTest {

    @Test
    public void argumentsArriveAsSentAfterTheEngineDecodesTheUrl() {
        assertEquals("javascript:cb()", ScriptTools.script("cb"));
        String script = ScriptTools.script("cb", "{\"name\":\"홍 길동\",\"memo\":\"1+1, 50%\"}", "b");
        // quotes and commas stay escaped in the address
        assertTrue(script.startsWith("javascript:cb(%27%7B%22name%22%3A%22"));
        // substring(11) skips the 11 characters of "javascript:"; after that, no raw single quote
        // may remain.
        assertFalse(script.substring(11).contains("'"));
        // the engine percent-decodes a javascript: address (a '+' stays a '+') before running it
        assertEquals("javascript:cb('{\"name\":\"홍 길동\",\"memo\":\"1+1, 50%\"}','b')", Uri.decode(script));
        assertEquals("javascript:cb('홍 길동')", Uri.decode(kr.co.fenlera.common.tools.ScriptTools.script("cb", "홍 길동")));
    }
}
