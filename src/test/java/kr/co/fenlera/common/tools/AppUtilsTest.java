/*
 * Checks that isNewVersion compares dotted versions part by part as numbers and is true only when
 * the second argument is higher.
 */
package kr.co.fenlera.common.tools;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppUtilsTest {

    @Test
    public void isNewVersionComparesPartsAsNumbers() {
        // True because 10 is greater than 9 as a number, though "1.10" sorts before "1.9" as text.
        assertTrue(AppUtils.isNewVersion("1.9", "1.10"));
        assertFalse(AppUtils.isNewVersion("1.10", "1.9"));
        // The first differing part decides: the middle parts are 0 and 1, so the trailing 9 and 0
        // do not matter.
        assertTrue(AppUtils.isNewVersion("1.0.9", "1.1.0"));
        // equal, or a different number of parts: no update
        assertFalse(AppUtils.isNewVersion("1.0.1", "1.0.1"));
        assertFalse(AppUtils.isNewVersion("1.0", "1.0.1"));
    }
}
