package com.prirato.base.request;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import stubs.BackendStub;

/**
 *  The host app's part: PriraTo.init, and the backend stand-in's address as the app's meta-data
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    HttpServer backend;

    HttpServer other;

    String domain;

    @Before
    public void startBackend() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PriraTo.init(application);
        PriraTo.setUserId("");
        PriraTo.setCountryCode("");
        backend = BackendStub.start(0);
        domain = "http://127.0.0.1:" + backend.getAddress().getPort();
        setDomain(domain);
    }

    @After
    public void stopServers() {
        backend.stop(0);
        if (other != null) other.stop(0);
    }

    /** The app's meta-data under the key that getCustomDomain reads */
    static void setDomain(String domain) {
        Application application = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("", domain);
        shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** An address where nothing answers */
    static String closedDomain() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** A server that answers every request with body, for replies the backend never gives */
    String serving(String body) throws Exception {
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        other.start();
        return "http://127.0.0.1:" + other.getAddress().getPort();
    }

    /** Runs a job off the main thread, as a caller does */
    static void runOffMain(Runnable job) throws InterruptedException {
        Thread thread = new Thread(job);
        thread.start();
        thread.join();
    }

    /** Runs the job made for a new Result off the main thread, and gives that Result */
    static Result run(Function<Result, Runnable> job) throws InterruptedException {
        Result result = new Result();
        runOffMain(job.apply(result));
        return result;
    }

    /** Posts body to url as a caller does, with the listener made for a new Result */
    static Result post(String url, String body, Function<Result, JsonRequestHelper.OnRequestListener> listener)
            throws InterruptedException {
        return run(r -> () -> JsonRequestHelper.post(url, HttpUtils.generatePriraToPostHeader(), body, listener.apply(r)));
    }

    static class Result implements CommonCallback {
        Object value;
        Integer code;
        String message;

        @Override
        public void onSuccess(Object result) {
            value = result;
        }

        @Override
        public void onFailed(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
