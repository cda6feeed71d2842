package com.prirato.base.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;

import org.junit.Test;

import java.util.Locale;

public class RequestFailuresTest extends BackendTestBase {

    @Test
    public void emptyPayloadOrNoDomainIsNotSent() throws Exception {
        assertEquals(5901, (int) run(r -> new BaseParamPoster(ClientIdentity.getInstance(), "", r)).code);
        setDomain("");
        assertEquals(5901, (int) run(r -> new BaseParamPoster(ClientIdentity.getInstance(), "payload", r)).code);
    }

    @Test
    public void refusedRequestGivesTheServersCode() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.ROOT);
        try {
            Result register = run(r -> new RegisterTask(new UserSession(), "a", "b", "c", r));
            assertEquals(1, (int) register.code);
            assertEquals("", PriraTo.getUserId());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1, (int) post(domain, "{\"\":\"\"}", r -> new BooleanResultListener(new WithdrawApi(), r)).code);
        assertEquals(1, (int) post(domain, "{\"\":\"\"}", r -> new TaskCoinsListener(new TaskHolder(), r)).code);
    }

    @Test
    public void noServerGives5900() throws Exception {
        setDomain(closedDomain());
        assertEquals(5900, (int) run(r -> new RegisterTask(new UserSession(), "a", "b", "c", r)).code);
        assertEquals(5900, (int) run(r -> new LogoutTask(new UserSession(), r)).code);
        assertEquals(5900, (int) run(r -> new BaseParamPoster(ClientIdentity.getInstance(), "payload", r)).code);
        assertEquals(-1, (int) post(closedDomain(), "{}", r -> new StringResultListener(new WithdrawApi(), r)).code);
        // the backend answers what is not a POST of a JSON object with HTTP 400
        assertEquals(400, (int) post(domain, "nope", r -> new BooleanResultListener(new WithdrawApi(), r)).code);
    }

    @Test
    public void badOrEmptyReply() throws Exception {
        setDomain(serving("not json"));
        assertEquals(5911, (int) run(r -> new FetchUserInfoTask(new UserSession(), "", r)).code);
        assertEquals(5911, (int) run(r -> new BaseParamPoster(ClientIdentity.getInstance(), "payload", r)).code);
        assertEquals(-1, (int) post(DeviceInfoUtils.getDomain(), "{}", r -> new TaskCountListener(new TaskHolder(), r)).code);
        assertEquals(-1, (int) post(DeviceInfoUtils.getDomain(), "{}",
                r -> new WithdrawMissionsListener(new WithdrawTaskApi(), r)).code);

        other.stop(0);
        setDomain(serving(""));
        assertEquals(5912, (int) run(r -> new RegisterTask(new UserSession(), "a", "b", "c", r)).code);
        assertEquals(5910, (int) run(r -> new BaseParamPoster(ClientIdentity.getInstance(), "payload", r)).code);
    }

    @Test
    public void failedReportReleasesItsTaskKey() throws Exception {
        ClientIdentity identity = ClientIdentity.getInstance();
        for (CommonCallback callback : new CommonCallback[]{null, new Result()}) {
            String key = callback == null ? "refused-plain" : "refused-called";
            identity.pending.put(key, "");
            runOffMain(() -> identity.report(key, key, callback));
            assertTrue(identity.pending.containsKey(key));

            identity.pending.put(key, "entry");
            runOffMain(() -> identity.report(key, key, callback));
            assertFalse(identity.pending.containsKey(key));
        }

        identity.pending.put("unanswered", "entry");
        setDomain(closedDomain());
        runOffMain(() -> identity.report("unanswered", "unanswered", null));
        Result unanswered = new Result();
        runOffMain(() -> identity.report("unanswered-called", "unanswered", unanswered));
        assertEquals(-1, (int) unanswered.code);
        setDomain(domain);
        runOffMain(() -> identity.report("unanswered", "unanswered", null));
        assertFalse(identity.pending.containsKey("unanswered"));
    }
}
