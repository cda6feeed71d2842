package com.prirato.base.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirato.base.PriraTo;
import com.prirato.base.bean.task.TaskCoinsBean;
import com.prirato.base.bean.task.TaskCountBean;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.bean.withdraw.WithdrawBean;
import com.prirato.base.bean.withdraw.WithdrawMissionsBean;
import com.prirato.base.roxhttp.JsonRequestHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RequestJobsTest extends BackendTestBase {

    @Test
    public void registerKeepsTheUser() throws Exception {
        UserSession session = new UserSession();
        Result result = new Result();
        PriraTo.setCountryCode("BR");
        runOffMain(new RegisterTask(session, "a", "b", "c", result));
        ROXUserInfo user = (ROXUserInfo) result.value;
        assertEquals("BR", user.getCountryCode());
        assertFalse(user.getId().isEmpty());
        assertEquals(user.getId(), session.userId);
        assertEquals(user.getId(), PriraTo.getUserId());
    }

    @Test
    public void fetchUserInfoKeepsTheUser() throws Exception {
        UserSession session = new UserSession();
        Result result = new Result();
        runOffMain(new FetchUserInfoTask(session, "extra", result));
        ROXUserInfo user = (ROXUserInfo) result.value;
        assertEquals("US", user.getCountryCode());
        assertEquals(user.getId(), session.userId);
        assertEquals("US", PriraTo.getCountryCode());
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        UserSession session = new UserSession();
        runOffMain(new RegisterTask(session, "a", "b", "c", new Result()));
        Result result = new Result();
        runOffMain(new LogoutTask(session, result));
        assertEquals(true, result.value);
        assertEquals("", session.userId);
        assertEquals("", PriraTo.getUserId());
        assertEquals("", PriraTo.getCountryCode());
    }

    @Test
    public void postedPayloadGivesItsHash() throws Exception {
        Result result = new Result();
        runOffMain(new BaseParamPoster(ClientIdentity.getInstance(), "payload", result));
        assertEquals(DeviceInfoUtils.md5("payload"), result.value);
    }

    /** Posts {"": value} to the backend as a caller does */
    private Result post(String value, Function<Result, JsonRequestHelper.OnRequestListener> listener) throws Exception {
        return post(domain, new JSONObject().put("", value).toString(), listener);
    }

    @Test
    public void booleanReply() throws Exception {
        assertEquals(true, post("yes", r -> new BooleanResultListener(new WithdrawApi(), r)).value);
    }

    @Test
    public void hashReply() throws Exception {
        assertEquals(DeviceInfoUtils.md5("text"),
                post("text", r -> new StringResultListener(new WithdrawApi(), r)).value);
    }

    @Test
    public void taskCountReply() throws Exception {
        post("one", r -> new TaskCountListener(new TaskHolder(), r));
        TaskCountBean bean = (TaskCountBean) post("two", r -> new TaskCountListener(new TaskHolder(), r)).value;
        assertEquals(2, bean.count);
    }

    @Test
    public void taskCoinsReply() throws Exception {
        assertEquals(10, ((TaskCoinsBean) post("x", r -> new TaskCoinsListener(new TaskHolder(), r)).value).coins);
    }

    @Test
    public void withdrawReply() throws Exception {
        assertEquals(10, ((WithdrawBean) post("x", r -> new WithdrawBeanListener(new WithdrawTaskApi(), r)).value).coins);
    }

    @Test
    public void withdrawMissionsReply() throws Exception {
        WithdrawMissionsBean bean = (WithdrawMissionsBean) post("x",
                r -> new WithdrawMissionsListener(new WithdrawTaskApi(), r)).value;
        assertEquals(1, bean.count);
    }

    @Test
    public void reportedEntryLeavesPending() throws Exception {
        ClientIdentity identity = ClientIdentity.getInstance();
        identity.pending.put("plain", "entry");
        runOffMain(() -> identity.report("plain-task", "plain", null));
        assertFalse(identity.pending.containsKey("plain"));

        identity.pending.put("called", "entry");
        Result result = new Result();
        runOffMain(() -> identity.report("called-task", "called", result));
        assertEquals(true, result.value);
        assertFalse(identity.pending.containsKey("called"));

        // a task key already reported is not sent again
        identity.pending.put("called", "entry");
        Result again = new Result();
        runOffMain(() -> identity.report("called-task", "called", again));
        assertNull(again.value);
        assertTrue(identity.pending.containsKey("called"));
    }

    @Test
    public void deviceFacts() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", DeviceInfoUtils.md5("hello"));
        assertEquals(domain, DeviceInfoUtils.getDomain());
        assertEquals("a line", DeviceInfoUtils.readStreamToString(
                new ByteArrayInputStream("a line".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));

        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        byte[] encrypted = DeviceInfoUtils.aesEncrypt("secret".getBytes(StandardCharsets.UTF_8), key, iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(encrypted);
        assertEquals(16, plain.length);
        assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(plain, 6));
    }
}
