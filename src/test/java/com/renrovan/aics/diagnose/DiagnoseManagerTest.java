/*
 * Drives the shared DiagnoseManager singleton against a local HTTP server that counts requests per
 * path, answers 500 for /fail and holds /slow until released. One listener writes each diagnose's
 * name and status into seen, next to the server's request lines and the C# diagnoses' run notes,
 * so tests can assert the order in which these events interleave. A null update marks the end of a
 * run and releases runEnded. Each test starts a run, waits on runEnded, then reads the finish
 * callback's Result through finished. tearDown releases a held request and resets the singleton's
 * listener, diagnoses, invoker and config so that state does not leak into the next test.
 */
package com.renrovan.aics.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrovan.aics.diagnose.impl.UrlPingDiagnose;
import com.renrovan.aics.diagnose.listener.OnDiagnoseResultUpdate;
import com.renrovan.aics.diagnose.listener.OnDiagnoseUpdate;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseManagerTest {
    /**
     * The manager is a process-wide singleton, so whatever a test adds to it stays there until
     * tearDown removes it.
     */
    private final DiagnoseManager manager = DiagnoseManager.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Request count per URL path, filled by the server's handler threads; a missing key means that
     * path was never requested.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    /**
     * Written from server threads, the run thread and the listener, hence synchronized; entries
     * look like "name=status", "request /path" or "run name".
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    /**
     * slowArrived opens once /slow reaches the server; slowRelease keeps that request waiting
     * until a test or tearDown counts it down, with a 60 second cap.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    /**
     * One permit per finished run, so a test can wait for the end of a run without polling.
     */
    private final Semaphore runEnded = new Semaphore(0);
    /**
     * A null from the manager signals that the run is over; any other update is a diagnose's
     * status change.
     */
    private final OnDiagnoseUpdate listener = d -> {
        if (d == null) {
            runEnded.release();
        } else {
            seen.add(d.getName() + "=" + d.getStatus());
        }
    };
    /**
     * One-element array so the lambda in start can store the last finish Result.
     */
    private final Result[] finished = new Result[1];
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            seen.add("request " + path);
            // The handler thread blocks here; the cached pool set below gives other requests their
            // own threads in the meantime.
            if (path.equals("/slow")) {
                slowArrived.countDown();
                try {
                    slowRelease.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            // The body echoes the path, so the /fail response carries "/fail", which the request
            // test reads back as data.
            byte[] body = path.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        manager.addListener(listener);
    }

    @After
    public void tearDown() {
        // Releases a /slow request that is still waiting before the server is stopped.
        slowRelease.countDown();
        server.stop(0);
        // The next test gets the same manager instance, so everything setUp and the tests put on
        // it is undone here.
        manager.removeListener(listener);
        manager.removeDiagnose(null);
        manager.setInvoker(null);
        manager.setConfig(null);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private Config servers(String... paths) {
        List<KeyValue> urls = new ArrayList<>();
        for (String path : paths) {
            urls.add(new KeyValue(path.substring(path.lastIndexOf('/') + 1), path.contains("://") ? path : url(path)));
        }
        return new Config().setTGSServerUrls(urls);
    }

    /** A C# side diagnose that notes its run and, unless told to hold, reports one good result. */
    private CSharpDiagnose cSharp(String json, OnDiagnoseResultUpdate[] held) throws Exception {
        CSharpDiagnose diagnose = new CSharpDiagnose().updateDiagnoseJson(new JSONObject(json));
        // The callback logs "run name"; with held, the update callback is handed to the test
        // instead, so that diagnose and the run stay open until the test answers.
        diagnose.mOnExecuteCSharpDiagnose = (context, config, manager, update) -> {
            seen.add("run " + diagnose.getName());
            if (held != null) {
                held[0] = update;
            } else {
                update.onDiagnoseResultUpdate(new Result().setTitle(diagnose.getName()).setSucceed(true));
            }
        };
        return diagnose;
    }

    /**
     * Progress is logged as "count/total" and the finish Result is stored with its message
     * replaced by the interrupted flag; returns whether the manager accepted the start.
     */
    private boolean start(Config config, List<String> progress) {
        return manager.startDiagnose(app, config,
                (count, total, result) -> progress.add(count + "/" + total),
                (interrupted, result) -> finished[0] = result.setMessage("interrupted=" + interrupted));
    }

    /**
     * Looks up an item of the last finished result's data array by title and fails the test when
     * none matches.
     */
    private JSONObject entry(String title) throws Exception {
        JSONArray data = finished[0].getJSONArray(DiagnoseManager.LABEL_DATA);
        for (int i = 0; i < data.length(); i++) {
            if (title.equals(data.getJSONObject(i).optString(DiagnoseManager.LABEL_TITLE))) {
                return data.getJSONObject(i);
            }
        }
        throw new AssertionError("no entry " + title + " in " + data);
    }

    @Test
    public void pingsServerUrlsAndReportsProgressAndFinish() throws Exception {
        // Binding and closing a socket gives a port with nothing listening, so the third URL gets
        // a refused connection.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        List<String> progress = Collections.synchronizedList(new ArrayList<>());
        assertTrue(start(servers("/ok", "/fail", "http://127.0.0.1:" + closedPort + "/refused"), progress));
        assertTrue(runEnded.tryAcquire(60, TimeUnit.SECONDS));

        // Progress counts every URL, including the one that never connected.
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), progress);
        assertEquals(3, finished[0].getJSONArray(DiagnoseManager.LABEL_DATA).length());
        // A connect failure has no status code, so it is reported as -1 with the exception in its
        // message.
        assertEquals(-1, entry("refused").getInt(DiagnoseManager.LABEL_HTTP_CODE));
        assertTrue(entry("refused").getString(DiagnoseManager.LABEL_MESSAGE)
                .startsWith("Exception diagnose request http.e=java.net.ConnectException"));
        assertEquals(200, entry("ok").getInt(DiagnoseManager.LABEL_HTTP_CODE));
        assertTrue(entry("ok").getBoolean(DiagnoseManager.LABEL_SUCCEED));
        assertEquals(500, entry("fail").getInt(DiagnoseManager.LABEL_HTTP_CODE));
        assertFalse(entry("fail").getBoolean(DiagnoseManager.LABEL_SUCCEED));
        // One failing URL is enough to make the whole run end failed.
        assertEquals(AICSDiagnose.STATUS_EXECUTE_FAILED, manager.getStatus());
        // The servers diagnose reports executing, then the two reachable URLs are requested in
        // order, then the failed status; the refused URL adds no request line.
        assertEquals(Arrays.asList("Customer service servers=" + AICSDiagnose.STATUS_EXECUTING,
                "request /ok", "request /fail",
                "Customer service servers=" + AICSDiagnose.STATUS_EXECUTE_FAILED), seen);
    }

    @Test
    public void runsConfigAndCSharpDiagnosesInSortOrderWithServersLast() throws Exception {
        // A diagnose with no items is skipped, and the ones after it still run.
        manager.addDiagnose(cSharp("{\"title\":\"empty\",\"sort\":0,\"size\":0}", null));
        manager.addDiagnose(cSharp("{\"title\":\"late\",\"sort\":2,\"size\":1}", null));
        // early comes through the config and late through the manager, yet both run in sort order
        // ahead of the servers.
        Config config = servers("/ok").addDiagnose(cSharp("{\"title\":\"early\",\"sort\":1,\"size\":1}", null));
        List<String> progress = Collections.synchronizedList(new ArrayList<>());
        assertTrue(start(config, progress));
        assertTrue(runEnded.tryAcquire(60, TimeUnit.SECONDS));

        // Keeps only run notes and request lines, dropping the listener's name=status entries.
        List<String> runs = new ArrayList<>();
        for (String s : seen) {
            if (!s.contains("=")) runs.add(s);
        }
        assertEquals(Arrays.asList("run early", "run late", "request /ok"), runs);
        // Three steps, early, late and the servers: the empty diagnose does not count toward the
        // total.
        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), progress);
        assertEquals(AICSDiagnose.STATUS_EXECUTE_SUCCEED, manager.getStatus());
        // The finish callback receives the same object the manager keeps as its latest result.
        assertSame(finished[0], manager.getLatestResult());
        // The search walks the sorted run list: a negative answer ends it before the servers.
        assertTrue(manager.findDiagnose(d -> d instanceof UrlPingDiagnose ? 1 : 0) instanceof UrlPingDiagnose);
        assertNull(manager.findDiagnose(d -> "late".equals(d.getName()) ? -1 : d instanceof UrlPingDiagnose ? 1 : 0));
    }

    @Test
    public void equalNamedDiagnosesAreOneInAHashSet() throws Exception {
        // Same title, different size, yet one set entry, so equality and hashing go by name.
        assertEquals(1, new HashSet<>(Arrays.asList(cSharp("{\"title\":\"dns\",\"size\":1}", null),
                cSharp("{\"title\":\"dns\",\"size\":2}", null))).size());
    }

    @Test
    public void exceptionBeforeTheRunStartsEndsItFailedAndLetsTheNextStartRun() throws Exception {
        List<String> progress = Collections.synchronizedList(new ArrayList<>());
        // With no context the servers' title can't be looked up.
        assertFalse(manager.startDiagnose(null, servers("/ok"), null,
                (interrupted, result) -> finished[0] = result));
        // startDiagnose has already called the finish callback by the time it returns false.
        assertFalse(finished[0].isSucceed());
        assertTrue(finished[0].getString(DiagnoseManager.LABEL_MESSAGE).startsWith("Exception diagnose.e="));
        assertEquals(AICSDiagnose.STATUS_EXECUTE_FAILED, manager.getStatus());
        // The end-of-run update was already sent, so a permit is available without waiting.
        assertTrue(runEnded.tryAcquire());

        // A failed start must not leave the manager marked as running.
        assertTrue(start(servers("/ok"), progress));
        assertTrue(runEnded.tryAcquire(60, TimeUnit.SECONDS));
        assertEquals(AICSDiagnose.STATUS_EXECUTE_SUCCEED, manager.getStatus());
    }

    @Test
    public void refusesSecondStartAndSkipsRemovedDiagnoseWhileRunning() throws Exception {
        OnDiagnoseResultUpdate[] held = new OnDiagnoseResultUpdate[1];
        manager.addDiagnose(cSharp("{\"title\":\"held\",\"sort\":1,\"size\":1}", held));
        CSharpDiagnose removed = cSharp("{\"title\":\"removed\",\"sort\":2,\"size\":1}", null);
        manager.addDiagnose(removed);
        List<String> progress = Collections.synchronizedList(new ArrayList<>());
        assertTrue(start(servers("/ok"), progress));
        // The run is still open because held has not answered yet.
        assertEquals(AICSDiagnose.STATUS_EXECUTING, manager.getStatus());

        // A second start during a run is refused and its config is never used, which the missing
        // /fail hit confirms below.
        assertFalse(manager.startDiagnose(app, servers("/fail"), null, null));
        // Removed before its turn, so it is never executed.
        assertTrue(manager.removeDiagnose(removed));
        // Answering for held lets the run go on to the servers.
        held[0].onDiagnoseResultUpdate(new Result().setTitle("held").setSucceed(true));
        assertTrue(runEnded.tryAcquire(60, TimeUnit.SECONDS));

        assertFalse(seen.contains("run removed"));
        assertFalse(hits.containsKey("/fail"));
        assertEquals(1, hits.get("/ok").get());
        // Only held and the single server URL reach the data.
        assertEquals(2, finished[0].getJSONArray(DiagnoseManager.LABEL_DATA).length());
        assertEquals(AICSDiagnose.STATUS_EXECUTE_SUCCEED, manager.getStatus());
    }

    @Test
    public void cancelReportsRemainingUrlsFailedWithoutRequestAndANewStartRunsThemAgain() throws Exception {
        List<String> progress = Collections.synchronizedList(new ArrayList<>());
        assertTrue(start(servers("/slow", "/ok"), progress));
        // Cancel while the first request is parked in the server.
        assertTrue(slowArrived.await(60, TimeUnit.SECONDS));
        assertTrue(manager.cancelAll());
        // Lets /slow answer so the run can move past it.
        slowRelease.countDown();
        assertTrue(runEnded.tryAcquire(60, TimeUnit.SECONDS));

        // The canceled URL still counts toward progress.
        assertEquals(Arrays.asList("1/2", "2/2"), progress);
        assertTrue(entry("slow").getBoolean(DiagnoseManager.LABEL_SUCCEED));
        // The remaining URL is marked Canceled without being requested.
        assertEquals("Canceled", entry("ok").getString(DiagnoseManager.LABEL_MESSAGE));
        assertFalse(entry("ok").getBoolean(DiagnoseManager.LABEL_SUCCEED));
        assertFalse(hits.containsKey("/ok"));
        // A cancel is not reported as an interruption.
        assertEquals("interrupted=false", finished[0].getString(DiagnoseManager.LABEL_MESSAGE));
        assertEquals(AICSDiagnose.STATUS_EXECUTE_FAILED, manager.getStatus());

        // slowRelease stays open now, so /slow answers at once on this run.
        assertTrue(start(servers("/slow", "/ok"), progress));
        assertTrue(runEnded.tryAcquire(60, TimeUnit.SECONDS));
        assertEquals(AICSDiagnose.STATUS_EXECUTE_SUCCEED, manager.getStatus());
        // Two hits, one from each run.
        assertEquals(2, hits.get("/slow").get());
        assertEquals(200, entry("ok").getInt(DiagnoseManager.LABEL_HTTP_CODE));
        assertTrue(entry("ok").getBoolean(DiagnoseManager.LABEL_SUCCEED));
    }

    @Test
    public void requestPrefersInvokerThenHttpAndRejectsUrlWithoutScheme() throws Exception {
        // A non-null answer from the invoker is returned as the response, and no HTTP request is
        // made.
        manager.setInvoker((method, url) -> "invoked " + method);
        assertEquals("invoked GET", manager.request("GET", url("/ok")));
        assertFalse(hits.containsKey("/ok"));

        // A null from the invoker falls back to a real request; the lowercase method is accepted.
        manager.setInvoker((method, url) -> null);
        JSONObject answer = new JSONObject(manager.request("get", url("/fail")));
        assertEquals(500, answer.getInt(DiagnoseManager.LABEL_HTTP_CODE));
        assertEquals("/fail", answer.getString(DiagnoseManager.LABEL_DATA));
        assertFalse(answer.getBoolean(DiagnoseManager.LABEL_SUCCEED));

        // A url without a scheme is rejected with a message instead of being requested.
        answer = new JSONObject(manager.request("GET", "127.0.0.1/ok"));
        assertEquals("Url invalid", answer.getString(DiagnoseManager.LABEL_MESSAGE));
        assertFalse(answer.getBoolean(DiagnoseManager.LABEL_SUCCEED));
    }
}
