/*
 * Feeds ResourceVER.parsor a store page and reads the version it puts in its body. The text of the
 * first htlgb span that looks like a version is taken; a date or any other wording is skipped.
 * When no span qualifies, or there are no such spans at all, these pages give 1.0.0.
 */
package kr.co.fenlera.common.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResourceVERTest {

    @Test
    public void storeVersionIsFirstVersionLikeTextElseInstalled() throws Exception {
        // The date span is skipped, and 3.1.7 wins over the later 4.0 because it comes first.
        assertEquals("3.1.7", version("<span class=htlgb>2024년 5월 20일</span><span class=htlgb>3.1.7</span>"
                + "<span class=htlgb>4.0</span>"));
        assertEquals("1.0.0", version("<span class=htlgb>2024년 5월 20일</span><span class=htlgb>기기에 따라 다릅니다</span>"));
        assertEquals("1.0.0", version("<p>새 구성의 스토어 페이지</p>"));
    }

    private static String version(String html) throws Exception {
        ResourceVER res = new ResourceVER(RuntimeEnvironment.getApplication());
        // The fragment is wrapped in a full page and passed as UTF-8 bytes, as a download would
        // arrive.
        res.parsor(new ByteArrayInputStream(("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        return res.body().getString("version");
    }
}
