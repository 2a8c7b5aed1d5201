/*
 * Requests the shop's login page through ResourceWingLoginInfo and checks the social login links
 * and the guest order flag it finds there. loginInfo sends the request on an RSHttp session, and
 * its callback records success or failure in a shared holder. loginInfo waits for one of the two,
 * requires success and returns the body. The second test edits the fake server's shop data before
 * the request, so the page is served without those parts.
 */
package kr.co.fenlera.common.http;

import org.json.JSONObject;
import org.junit.Test;

import kr.co.fenlera.AppTestBase;
import rsea.tool.http.RSHttp;
import rsea.tool.http.resource.HttpBaseResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ResourceWingLoginInfoTest extends AppTestBase {

    /** Reads the shop's login page as the app would and returns what was found. */
    private JSONObject loginInfo() {
        ResourceWingLoginInfo info = new ResourceWingLoginInfo("https://shop.example", null);
        // The anonymous callback can only change a final array, so its one slot holds 0 while
        // waiting, 1 on success and 2 on failure.
        final int[] done = {0};
        RSHttp.session(app, "login_info").callback(new RSHttp.RSHttpCallback() {
            @Override
            public void cbRSHttpSuccess(String key, HttpBaseResource... res) {
                done[0] = 1;
            }

            @Override
            public void cbRSHttpFail(String key, int code, HttpBaseResource... res) {
                done[0] = 2;
            }
        }).req(info);
        waitFor(() -> done[0] != 0);
        // A failure callback fails the test here, rather than letting an empty body reach the
        // assertions.
        assertEquals(1, done[0]);
        return info.body();
    }

    @Test
    public void loginPageGivesSnsLinksAndGuestOrder() throws Exception {
        JSONObject body = loginInfo();
        // Naver and Facebook both redirect back to the shop's sns_login.php, with the address
        // URL-encoded.
        String back = "&redirect_uri=https%3A%2F%2Fshop.example%2Fmember%2Fsns_login.php";
        assertEquals("https://nid.naver.com/oauth2.0/authorize?response_type=code&client_id=naverClient01" + back + "&state=naver",
                body.getString("naver"));
        assertEquals("https://www.facebook.com/dialog/oauth?client_id=100000000000001" + back, body.getString("facebook"));
        // Kakao gives a relative login path with a script parameter instead of a full OAuth URL.
        assertEquals("member/login.php?script=loginWithKakao()", body.getString("kakao"));
        assertTrue(body.getBoolean("no_member"));
    }

    @Test
    public void pageWithoutThemGivesNullsAndNoGuestOrder() throws Exception {
        JSONObject shop = server.data().getJSONArray("shops").getJSONObject(0);
        shop.remove("sns");
        shop.put("guest_order", false);
        JSONObject body = loginInfo();
        // Missing links come back as JSON null, not as absent keys, so isNull holds.
        assertTrue(body.isNull("naver"));
        assertTrue(body.isNull("facebook"));
        assertTrue(body.isNull("kakao"));
        assertFalse(body.getBoolean("no_member"));
    }
}
