package com.sellano.hud.wxapi;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capturePrinted() {
        System.setOut(new PrintStream(printed, true));
    }

    /** Plays WeChat: its own SDK sends what fills the bundle to this app; returns the intent that Android starts. */
    private static Intent fromWeChat(Consumer<Bundle> message) {
        Application application = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        message.accept(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = application.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(application, args);
        return shadowOf(application).getNextStartedActivity();
    }

    private boolean finishesOn(Consumer<Bundle> message) {
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(message)).create().get().isFinishing();
    }

    @Test
    public void loginAnswerSendsTheCodeToUnity() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-42";
        assertTrue(finishesOn(resp::toBundle));
        assertThat(printed.toString(), containsString("ReceivingAndroidMessagesObj.ReceiveAuthorizeMsg(code-42)"));
    }
}
