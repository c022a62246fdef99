package com.draravex.ciyuanlj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.draravex.ciyuanlj.server.StubServer;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the server stand-in for each test and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started before the FileProvider cache is cleared, and stopped in stopServer after every
        // test, whether it passed or not.
        server = new StubServer().start();
        // FileProvider keeps each authority's roots in a static cache, which would still name the
        // previous test's files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it needs setAccessible and is read with a null
        // receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Collects the WeChat SDK's sendReq errors (WeChat is not installed here); reset with Log.setLogImpl(null). */
    public static List<String> captureWeChatSdkErrors() {
        final List<String> errors = new ArrayList<>();
        // This replaces the SDK's process-wide log sink. It stays in place until
        // Log.setLogImpl(null), so a test that skips the reset passes it on to later tests.
        Log.setLogImpl(new ILog() {
            public void v(String tag, String msg) {
            }

            public void d(String tag, String msg) {
            }

            public void i(String tag, String msg) {
            }

            public void w(String tag, String msg) {
            }

            public void e(String tag, String msg) {
                // Only sendReq errors are kept; every other level and message is dropped.
                if (msg.startsWith("sendReq")) {
                    errors.add(msg);
                }
            }
        });
        return errors;
    }

    /**
     * Leaves the screen while its worker thread runs the given method of the screen's class, then lets the worker
     * finish (release holds it until then); returns what the worker threw.
     */
    public static List<Throwable> leaveDuring(ActivityController<?> screen, String method, CompletableFuture<Void> release)
            throws Exception {
        // A one-element array lets the lambda hand the thread back. If several threads match, the
        // last one found is kept.
        Thread[] worker = new Thread[1];
        waitFor(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    // A thread matches only while a frame of exactly this class and method is on
                    // its stack, so the worker must already be blocked inside that method.
                    if (frame.getClassName().equals(screen.get().getClass().getName()) && frame.getMethodName().equals(method)) {
                        worker[0] = thread.getKey();
                    }
                }
            }
            return worker[0] != null;
        });
        // The handler runs on the worker thread while the test thread reads the list.
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // The handler is installed before release, so nothing the worker throws after resuming can
        // escape.
        worker[0].setUncaughtExceptionHandler((t, e) -> thrown.add(e));
        // The screen is destroyed first, so the worker resumes against a screen that is already
        // gone.
        screen.pause().stop().destroy();
        release.complete(null);
        // The join waits at most 10 s. A worker still running after that is not reported here.
        worker[0].join(10000);
        // This runs whatever the worker posted to the main thread before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        return thrown;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Wall-clock time. A condition that already holds returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // Idling each round runs main-thread callbacks posted by background threads; the sleep
            // gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
