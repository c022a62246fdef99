/*
 * Checks where one free-count request ends up. It sends the request through RetrofitManagers and
 * RxManager, and each listener callback writes a short text record into a shared buffer. Each test
 * first picks the stub server's answer for the free-count route, or sets the ciyuanlj.server
 * property to a loopback port-1 address. It then calls request and compares the recorded text.
 */
package com.draravex.ciyuanlj;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.draravex.ciyuanlj.bean.FreeBean;
import com.draravex.ciyuanlj.server.StubServer;
import com.draravex.ciyuanlj.utils.netutil.ErrorBean;
import com.draravex.ciyuanlj.utils.netutil.RetrofitManagers;
import com.draravex.ciyuanlj.utils.netutil.RxManager;
import com.draravex.ciyuanlj.utils.netutil.RxObserverListener;

import org.junit.Test;

import java.util.HashMap;

/** The network layer's routing: status 1001 with a payload to onSuccess, else onStatus; transport errors to onError. */
public class NetworkTest extends AppTestBase {
    /**
     * Each callback appends a fixed prefix and its data here. request returns as soon as anything
     * is written. The assertions compare the whole text, so any extra callback that wrote first
     * would show.
     */
    private final StringBuilder got = new StringBuilder();

    private void request() throws Exception {
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // Set on the shared singleton each time, before its request service is fetched for the
        // call.
        managers.setHEADER_URL("https://api.example/lvjing_ciyuan/");
        new RxManager().addObserver(managers.doRequest(managers.getRequestService().getFreeCount(new HashMap<String, String>()),
                new RxObserverListener<FreeBean>() {
                    @Override
                    public void onSuccess(FreeBean bean) {
                        got.append("success ").append(bean.getFree_num());
                    }

                    @Override
                    public void onStatus(ErrorBean e) {
                        got.append("status ").append(e.getStatus()).append(' ').append(e.getMessage());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base listener's own error handling runs first. The marker is only
                        // appended after it returns.
                        super.onError(e);
                        got.append("error");
                    }
                }));
        // The result is delivered asynchronously, so the test blocks here until some callback has
        // written to the buffer.
        waitFor(() -> got.length() > 0);
    }

    @Test
    public void payloadGoesToOnSuccess() throws Exception {
        JSONObject free = new JSONObject();
        free.put("free_num", 3);
        server.route("api_lvjing/get_use_num_free", r -> StubServer.ok(free));
        request();
        assertEquals("success 3", got.toString());
    }

    @Test
    public void successWithoutPayloadGoesToOnStatus() throws Exception {
        // Status 1001 without a payload still goes to onStatus, and the server's message is passed
        // on unchanged.
        server.route("api_lvjing/get_use_num_free", r -> StubServer.status("1001", "提交成功"));
        request();
        assertEquals("status 1001 提交成功", got.toString());
    }

    @Test
    public void failureStatusGoesToOnStatus() throws Exception {
        server.route("api_lvjing/get_use_num_free", r -> StubServer.status("1002", "暂无数据"));
        request();
        assertEquals("status 1002 暂无数据", got.toString());
    }

    @Test
    public void transportErrorGoesToOnError() throws Exception {
        // Port 1 on loopback gives a connection failure instead of any server answer.
        System.setProperty("ciyuanlj.server", "http://127.0.0.1:1/");
        request();
        assertEquals("error", got.toString());
    }
}
