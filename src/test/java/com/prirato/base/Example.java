package com.prirato.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.prirato.base.bean.task.TaskCountBean;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.request.BaseParamPoster;
import com.prirato.base.request.ClientIdentity;
import com.prirato.base.request.DeviceInfoUtils;
import com.prirato.base.request.FetchUserInfoTask;
import com.prirato.base.request.LogoutTask;
import com.prirato.base.request.RegisterTask;
import com.prirato.base.request.TaskCountListener;
import com.prirato.base.request.TaskHolder;
import com.prirato.base.request.UserSession;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 *  The library run as its host app runs it, against the backend at -Dprirato.domain
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    static CommonCallback printing(String job) {
        return new CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof ROXUserInfo) {
                    ROXUserInfo user = (ROXUserInfo) result;
                    result = "user " + user.getId() + ", country " + user.getCountryCode();
                } else if (result instanceof TaskCountBean) {
                    result = "count " + ((TaskCountBean) result).count;
                }
                System.out.println(job + ": " + result);
            }

            @Override
            public void onFailed(int code, String message) {
                System.out.println(job + " failed: " + code + " " + message);
            }
        };
    }

    @Test
    public void run() throws Exception {
        // The host app's part: init, and the backend's address in its meta-data
        Application application = RuntimeEnvironment.getApplication();
        PriraTo.init(application);
        Bundle metaData = new Bundle();
        metaData.putString("", System.getProperty("prirato.domain", "http://127.0.0.1:8765"));
        shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = metaData;

        Thread background = new Thread(() -> {
            UserSession session = new UserSession();
            new RegisterTask(session, "", "", "", printing("register")).run();
            new FetchUserInfoTask(session, "", printing("fetch user info")).run();
            new BaseParamPoster(ClientIdentity.getInstance(), "hello", printing("post payload (hash)")).run();
            JsonRequestHelper.post(DeviceInfoUtils.getDomain(), HttpUtils.generatePriraToPostHeader(),
                    "{\"\":\"tasks\"}", new TaskCountListener(new TaskHolder(), printing("task count")));

            ClientIdentity identity = ClientIdentity.getInstance();
            identity.pending.put("entry", "done");
            identity.report("entry-task", "entry", printing("report entry"));
            System.out.println("pending: " + identity.pending);

            new LogoutTask(session, printing("logout")).run();
        });
        background.start();
        background.join();
    }
}
