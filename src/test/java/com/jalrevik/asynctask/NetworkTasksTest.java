/*
 * Runs each network AsyncTask against a real UpdateServer on a local port, with its version file
 * and program written into a temporary folder before every test. Task callbacks append to one
 * shared events list, so each test asserts both which callbacks ran and in what order. run waits
 * for the background work and then drains the main looper so posted results land before the
 * asserts. HttpManager.SERVER_URL is pointed at that server before each test, or at a second
 * server in the redirect test, and the server is stopped afterwards.
 */
package com.jalrevik.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.jalrevik.bean.BaseMsgBean;
import com.jalrevik.bean.BleVersionMsgBean;
import com.jalrevik.bean.CodeMsgBean;
import com.jalrevik.bean.ReturnBean;
import com.jalrevik.http.HttpManager;
import com.jalrevik.stubs.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {
    /**
     * The newline and quotes check that the program text survives the server's JSON reply
     * unchanged.
     */
    private static final String PROGRAM = ":020000040000FA\n:00000001FF \"B1.03\"";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private UpdateServer server;
    /**
     * Synchronized because callbacks may be added from the background thread as well as the main
     * one.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** The upper layer's callbacks: each call is written down as its name, and data as its object. */
    private class Recorder<T> implements AsyncResponse<ReturnBean<T>> {
        T data;

        public void onDataReceivedSuccess(ReturnBean<T> result) {
            data = result.getObject();
            events.add("success");
        }

        public void onDataReceivedFailed() {
            // A failure reported off the main thread records a different string, so the equality
            // asserts also check the callback's thread.
            events.add(Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread");
        }

        public void onDataReceivedAndDefaultData(ReturnBean<T> result) {
            data = result.getObject();
            events.add("default");
        }
    }

    private class ChainRecorder implements GetBleUpdateProgramImprovedTask.getUpdateProgramTaskResponse {
        public void onNetworkFailed() {
            events.add("network");
        }

        public void onCodeReceivedFailed() {
            events.add("code");
        }

        public void onAccessTokenReceivedFailed() {
            events.add("token");
        }

        public void onGetUpdateProgramSuccess(String updateProgram) {
            events.add("program:" + updateProgram);
        }

        public void onGetUpdateProgramFailed() {
            events.add("program failed");
        }
    }

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Path data = folder.newFolder("data").toPath();
        // These values are the ones getBleCurrentVersionTaskReportsTheServerOrItsDefaults expects
        // back from the server.
        Files.write(data.resolve("current.properties"), Arrays.asList("deviceCversionB1=B1.03",
                "pefCalibration=0.5", "fvcCalibration=0.03", "fev1Calibration=0.1"));
        Files.write(data.resolve("program.txt"), PROGRAM.getBytes("UTF-8"));
        // The server is given port 0 and its real port is read back with getPort for SERVER_URL.
        server = new UpdateServer(0, data);
        HttpManager.SERVER_URL = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <P> void run(AsyncTask<P, ?, ?> task, P... params) throws Exception {
        // The 20-second get bounds the background work, and idling the main looper then runs the
        // result callback that the task posts there.
        task.execute(params).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void goOffline() {
        // With no active network, NetworkUtil reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void getCodeTaskBringsACode() throws Exception {
        GetCodeTask task = new GetCodeTask(app);
        Recorder<CodeMsgBean> response = new Recorder<>();
        task.setAsyncResponse(response);
        run(task, "B1.00");
        assertEquals(Arrays.asList("success"), events);
        // The code issued by the server is expected to be lowercase hexadecimal.
        assertTrue(response.data.getCode().matches("[0-9a-f]+"));
    }

    @Test
    public void getAccessTokenTaskTradesAnIssuedCodeOnce() throws Exception {
        // The code is fetched synchronously through HttpManager, so only the token step runs as a
        // task.
        String code = HttpManager.getCodeMsg("B1.00").getObject().getCode();
        Recorder<BaseMsgBean> response = new Recorder<>();
        GetAccessTokenTask task = new GetAccessTokenTask(app);
        task.setAsyncResponse(response);
        run(task, "B1.00", code);
        assertEquals(Arrays.asList("success"), events);
        assertNotNull(response.data.getAccess_token());

        // The code is used up, and one the server never issued is refused too.
        for (String refused : new String[]{code, "0123456789abcdef"}) {
            task = new GetAccessTokenTask(app);
            task.setAsyncResponse(response);
            run(task, "B1.00", refused);
        }
        // Each refusal arrives as a failed callback on the main thread, after the first success.
        assertEquals(Arrays.asList("success", "failed", "failed"), events);
    }

    @Test
    public void getBleUpdateProgramTaskServesTheProgramForAToken() throws Exception {
        String code = HttpManager.getCodeMsg("B1.00").getObject().getCode();
        String token = HttpManager.getBaseMsg("B1.00", code).getObject().getAccess_token();
        Recorder<String> response = new Recorder<>();
        GetBleUpdateProgramTask task = new GetBleUpdateProgramTask(app);
        task.setAsyncResponse(response);
        // A real token from the code and token steps must bring back PROGRAM exactly.
        run(task, "B1.00", token);
        assertEquals(PROGRAM, response.data);

        task = new GetBleUpdateProgramTask(app);
        task.setAsyncResponse(response);
        // An unknown token is refused, giving one failed callback.
        run(task, "B1.00", "not-a-token");
        assertEquals(Arrays.asList("success", "failed"), events);
    }

    @Test
    public void getBleCurrentVersionTaskReportsTheServerOrItsDefaults() throws Exception {
        Recorder<BleVersionMsgBean> response = new Recorder<>();
        GetBleCurrentVersionTask task = new GetBleCurrentVersionTask(app);
        task.setAsyncResponse(response);
        run(task);
        assertEquals("B1.03 0.5 0.03 0.1", response.data.getDeviceCversionB1() + " " + response.data.getPefCalibration()
                + " " + response.data.getFvcCalibration() + " " + response.data.getFev1Calibration());

        // With the server down the request fails, and the task reports its own defaults through
        // onDataReceivedAndDefaultData instead of failing.
        server.stop();
        task = new GetBleCurrentVersionTask(app);
        task.setAsyncResponse(response);
        run(task);
        assertEquals(Arrays.asList("success", "default"), events);
        // These are the fallback values the task supplies.
        assertEquals("B1.00 0.0 0.02 0.09", response.data.getDeviceCversionB1() + " " + response.data.getPefCalibration()
                + " " + response.data.getFvcCalibration() + " " + response.data.getFev1Calibration());
    }

    @Test
    public void updateChainBringsTheProgram() throws Exception {
        GetBleUpdateProgramImprovedTask task = new GetBleUpdateProgramImprovedTask(app, null);
        task.setmUpdateProgramTaskResponse(new ChainRecorder());
        // The chain fetches code, token and program itself from one version argument; events are
        // checked without idling the looper, so the success callback has already run when get
        // returns.
        assertEquals(PROGRAM, task.execute("B1.00").get(20, TimeUnit.SECONDS).getObject());
        assertEquals(Arrays.asList("program:" + PROGRAM), events);
    }

    @Test
    public void chainStopsWhereTheAccessTokenIsRefused() throws Exception {
        // A server that hands out a code the stand-in never issued, and sends the token request on to it.
        HttpServer forger = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        forger.createContext("/code", exchange -> {
            // A code that UpdateServer never issued, so the token request made with it is refused.
            byte[] body = "{\"code\":\"0123456789abcdef\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        String standIn = HttpManager.SERVER_URL;
        forger.createContext("/token", exchange -> {
            // Answers 307 with a Location that sends the same query to UpdateServer; substring(1)
            // drops the leading slash because the saved URL already ends in one, so
            // /token?bleVersion=B1.00&code=... becomes that URL plus
            // token?bleVersion=B1.00&code=....
            exchange.getResponseHeaders().set("Location", standIn + exchange.getRequestURI().toString().substring(1));
            // A length of -1 tells the exchange there is no response body.
            exchange.sendResponseHeaders(307, -1);
            exchange.close();
        });
        forger.start();
        try {
            HttpManager.SERVER_URL = "http://127.0.0.1:" + forger.getAddress().getPort() + "/";
            GetBleUpdateProgramImprovedTask task = new GetBleUpdateProgramImprovedTask(app, null);
            task.setmUpdateProgramTaskResponse(new ChainRecorder());
            run(task, "B1.00");
        } finally {
            // Stopped in finally so a failing run does not leave the port bound.
            forger.stop(0);
        }
        // Only the token step failed: the network check and the code step passed, and no program
        // request followed.
        assertEquals(Arrays.asList("token"), events);
    }

    @Test
    public void offlineTasksFailWithoutARequest() throws Exception {
        goOffline();
        GetCodeTask codeTask = new GetCodeTask(app);
        codeTask.setAsyncResponse(new Recorder<CodeMsgBean>());
        run(codeTask, "B1.00");
        GetAccessTokenTask tokenTask = new GetAccessTokenTask(app);
        tokenTask.setAsyncResponse(new Recorder<BaseMsgBean>());
        run(tokenTask, "B1.00", "0123456789abcdef");
        GetBleUpdateProgramTask programTask = new GetBleUpdateProgramTask(app);
        programTask.setAsyncResponse(new Recorder<String>());
        run(programTask, "B1.00", "not-a-token");
        // Every single-step task fails on the main thread without reaching the server.
        assertEquals(Arrays.asList("failed", "failed", "failed"), events);

        events.clear();
        GetBleUpdateProgramImprovedTask chain = new GetBleUpdateProgramImprovedTask(app, null);
        chain.setmUpdateProgramTaskResponse(new ChainRecorder());
        run(chain, "B1.00");
        // The chain reports the network failure and then the code failure, in that order.
        assertEquals(Arrays.asList("network", "code"), events);

        events.clear();
        UpdateProgramImprovedTask update = new UpdateProgramImprovedTask(app, null);
        // This task's response has a single callback, recorded as code.
        update.setmUpdateProgramTaskResponse(() -> events.add("code"));
        run(update, "@,03,860000000000001,1.0,01,60,1,1,X", "B1.00");
        assertEquals(Arrays.asList("code"), events);
    }
}
