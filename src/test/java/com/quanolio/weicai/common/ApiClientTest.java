/*
 * Checks how the shared API client hands a reply to a response callback in five cases: success, a
 * failed state, a signed-out state, a cached reply and raw JSON. Each test builds its request
 * through ProviderFactory, sends it with a Result, and waits on done() because the reply arrives
 * asynchronously. The signed-out case also listens on the event bus for the reload event and
 * checks which screen the application starts.
 */
package com.quanolio.weicai.common;

import android.content.Intent;

import com.quanolio.weicai.App;
import com.quanolio.weicai.AppTestCase;
import com.quanolio.weicai.base.HttpRequest;
import com.quanolio.weicai.model.RespAccount;
import com.quanolio.weicai.model.RespString;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApiClientTest extends AppTestCase {

    /** Keeps what a callback got. */
    static class Result<T> extends HttpRequest.ResponseCallback<T> {
        T data;
        /**
         * Boxed so that null means no success has arrived yet; done() relies on this, so it still
         * turns true on a success whose data is null.
         */
        Boolean fromCache;
        Throwable error;

        @Override
        public void onSuccess(T response, boolean isFromCache) {
            data = response;
            fromCache = isFromCache;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        /**
         * True after either callback, which is why the tests wait on this rather than on data.
         */
        boolean done() {
            return fromCache != null || error != null;
        }
    }

    @Test
    public void successHandsOverTheModelOfTheSignedInUser() throws Exception {
        signIn();
        // The empty braces create an anonymous subclass, so RespAccount survives erasure in the
        // generic superclass and can be read at run time.
        Result<RespAccount> result = new Result<RespAccount>() {};
        ProviderFactory.createApiService().setUrl("Account/GetAccountSummary").send(result);
        waitUntil(result::done);
        assertNull(result.error);
        assertEquals("小彩", result.data.Data.AccountName);
        // Without withCache() the reply comes from the network, not from storage.
        assertFalse(result.fromCache);
    }

    @Test
    public void failedShowsTheMessageAndCallsOnError() throws Exception {
        // Throwing Failed makes the stub answer this route with a failed state carrying this
        // message.
        server.route("Test/Fail", call -> {
            throw new StubServer.Failed("余额不足");
        });
        Result<RespString> result = new Result<RespString>() {};
        ProviderFactory.createApiService().setUrl("Test/Fail").send(result);
        waitUntil(result::done);
        // The error's message is the state name, while the server's own message is shown as a
        // toast.
        assertEquals("failed", result.error.getMessage());
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    public static class Reloads {
        int count;

        @Subscribe
        public void onReload(EventModels.ReloadEvent event) {
            count++;
        }
    }

    @Test
    public void unloginLogsOutAndOpensLogin() throws Exception {
        // This token was never issued by the stub server, so the summary call comes back as signed
        // out.
        UserSession.setToken("stale-token");
        Reloads reloads = new Reloads();
        EventBus.getDefault().register(reloads);
        try {
            Result<RespAccount> result = new Result<RespAccount>() {};
            ProviderFactory.createApiService().setUrl("Account/GetAccountSummary").send(result);
            waitUntil(result::done);
            assertEquals("unlogin", result.error.getMessage());
            assertFalse(UserSession.isLoggedIn());
            // Exactly one reload event reaches the subscriber for the signed-out reply.
            assertEquals(1, reloads.count);
            Intent started = shadowOf((android.app.Application) App.getContext()).getNextStartedActivity();
            assertEquals("com.quanolio.weicai.login.LoginActivity", started.getComponent().getClassName());
        } finally {
            EventBus.getDefault().unregister(reloads);
        }
    }

    @Test
    public void islatestReturnsTheCachedReply() throws Exception {
        server.route("Test/Versioned", call -> {
            // The reply is tagged with a version, so the second cached request can be treated as
            // current and answered from storage.
            call.version("v1");
            return "第一版";
        });
        Result<RespString> first = new Result<RespString>() {};
        ProviderFactory.createApiService().setUrl("Test/Versioned").withCache().send(first);
        waitUntil(first::done);
        assertFalse(first.fromCache);
        Thread.sleep(200); // the reply is stored with apply()

        Result<RespString> second = new Result<RespString>() {};
        ProviderFactory.createApiService().setUrl("Test/Versioned").withCache().send(second);
        waitUntil(second::done);
        // The second call is served from the stored copy with the same payload, even though the
        // route still exists.
        assertTrue(second.fromCache);
        assertEquals("第一版", second.data.Data);
    }

    @Test
    public void aStringCallbackGetsTheRawJson() throws Exception {
        // With String as the type argument, the callback gets the body unparsed.
        Result<String> result = new Result<String>() {};
        ProviderFactory.createApiService().setUrl("Account/GetAccountSummary").send(result);
        waitUntil(result::done);
        assertNotNull(result.data);
        // Nobody is signed in here, so the state is unlogin and the client clears the token, as in
        // the signed-out test.
        assertTrue(result.data.contains("\"State\":\"unlogin\""));
        assertTrue(UserSession.getToken().isEmpty());
    }
}
