/*
 * Drives JsSdk the way a host page would. After a guest login, a bridge is given the Sdk and a
 * WebView, and each request's answer is written back as a javascript: call to the named callback.
 * The test reads the last evaluated script from the WebView's shadow and parses the JSON inside
 * it.
 */
package cc.lanrolix.client.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.JsSdk;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;

import org.json.JSONObject;
import org.junit.Test;

import stubs.engine.StandIn;

/** J34: a host page's request through the JS bridge is answered by the engine into the page's callback. */
public class JsSdkTest extends AppTestBase {
    @Test
    public void aPageRequestIsAnsweredIntoItsCallback() throws Exception {
        Activity account = launch();
        click(account, R.id.btn_guest);
        // what a host page does: the bridge gets the Sdk and the WebView it answers into
        JsSdk bridge = new JsSdk();
        bridge.setSdk(sdk());
        bridge.setWebView(new WebView(account));

        // the WebView calls the bridge on its own thread; the bridge waits for the main thread
        Thread page = new Thread(() -> bridge.executeRequest("7", "GET", "user/assets", null, "onAssets"), "JavaBridge");
        page.start();
        while (page.isAlive()) shadowOf(Looper.getMainLooper()).idle();
        // settle() then lets the engine's answer reach the WebView.
        settle();

        String js = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        String prefix = "javascript:onAssets({id: 7, data: ";
        assertEquals(prefix, js.substring(0, prefix.length()));
        // The JSON starts after the prefix and stops before the closing "})", the last two
        // characters.
        JSONObject data = new JSONObject(js.substring(prefix.length(), js.length() - 2));
        JSONObject user = StandIn.state().getJSONObject("user");
        assertEquals(user.getLong("nu") + "/" + user.getInt("vipLevel"), data.getLong("nu") + "/" + data.getInt("vipLevel"));

        JSONObject common = new JSONObject(bridge.getRequestCommon());
        // The common request fields carry the user's token under sfox_token.
        assertEquals(user().getToken(sdk().engineHandle, user().handle), common.getString("sfox_token"));

        // an error answer reaches the page as a JS object: its texts are quoted
        bridge.executeRequest("8", "GET", "user/nothing", null, "onAssets");
        settle();
        // The error code is the ordinal plus one, so an ordinal of 2 would appear as 3. The slash
        // in the path appears escaped as \/ inside the quoted text.
        assertEquals("javascript:onAssets({id: 8, err: {source:\"Server\", code:"
                        + (Error.SvrError.ReqParaments.ordinal() + 1) + ",addition:\"no such path: user\\/nothing\"}})",
                shadowOf(bridge.getWebView()).getLastEvaluatedJavascript());
    }
}
