/*
 * Tests WXEntryActivity under Robolectric by having the WeChat SDK's own MMessageActV2 start it,
 * then reading what it reports through System.out, where UnityPlayer.UnitySendMessage prints each
 * message. fromWeChat builds the launching intent, and printedOn runs one activity on it. Output
 * collects in one buffer per test that is never cleared. The last test checks only that the
 * network_config resource has the network-security-config root element.
 */
package com.sellano.hud.wxapi;

import static org.hamcrest.CoreMatchers.*;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.sellano.hud.resources.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Each call to fromWeChat appends here, so a second printedOn call returns the first call's
     * lines too.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** Plays WeChat: its SDK sends the message; returns a copy of the intent, which the SDK reuses. */
    private Intent fromWeChat(Consumer<Bundle> message) {
        System.setOut(new PrintStream(printed, true));
        Application application = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        message.accept(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = application.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(application, args);
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so each send is read only once.
        return new Intent(shadowOf(application).getNextStartedActivity());
    }

    /** Starts the activity, which must finish; returns what was printed. */
    private String printedOn(Consumer<Bundle> message) {
        // Only create() runs: the answer must be handled and finish() called during onCreate, or
        // isFinishing is false.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(message)).create().get().isFinishing());
        return printed.toString();
    }

    @Test
    public void loginAnswerSendsTheCodeOrZeroToUnity() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-42";
        // The expected text follows the UnityPlayer stub's format, gameObject.method(message).
        assertThat(printedOn(resp::toBundle), containsString("ReceivingAndroidMessagesObj.ReceiveAuthorizeMsg(code-42)"));
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // resp.code still holds "code-42" here, so the 0 shows the error branch ignores the code.
        assertThat(printedOn(resp::toBundle), containsString("ReceiveAuthorizeErrorMsg(0)"));
    }

    @Test
    public void shareAnswerReachesUnityOnlyOnSuccess() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // This negative check must come first: after the ERR_OK call, the shared buffer already
        // holds a UnitySendMessage line.
        assertThat(printedOn(resp::toBundle), not(containsString("UnitySendMessage")));
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        assertThat(printedOn(resp::toBundle), containsString("ReceiveShareCallBack(success)"));
    }

    @Test
    public void requestOfWeChatsOwnReachesOnReq() {
        // A Req rather than a Resp, so the activity must route it to onReq, which prints its
        // command type after "DDS type".
        assertThat(printedOn(new LaunchFromWX.Req()::toBundle), containsString("DDS type" + ConstantsAPI.COMMAND_LAUNCH_BY_WX));
    }

    @Test
    public void newIntentIsHandledAndKept() {
        SendAuth.Resp resp = new SendAuth.Resp();
        Intent first = fromWeChat(resp::toBundle);
        resp.code = "second";
        Intent second = fromWeChat(resp::toBundle);
        // The first intent carries a null code. Only onNewIntent with the second can print
        // "second", and getIntent returns the same object only if the activity stored the new
        // intent.
        assertSame(second, Robolectric.buildActivity(WXEntryActivity.class, first).create().newIntent(second).get().getIntent());
        assertThat(printed.toString(), containsString("ReceiveAuthorizeMsg(second)"));
    }

    @Test
    public void networkConfigIsTheSecurityConfig() throws Exception {
        XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.network_config);
        // Skips START_DOCUMENT and anything before the root element.
        while (parser.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("network-security-config", parser.getName());
    }
}
