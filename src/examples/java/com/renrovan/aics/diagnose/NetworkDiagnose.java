/*
 * Runs DiagnoseManager once against a loopback HTTP server whose /good path answers 200 and every
 * other path 500. One C# diagnose is added as well, and its execution is replaced by a lambda that
 * reports two succeeded results. A listener prints each status change and treats a null diagnose
 * as the end of the run, which releases a latch. Progress and finish callbacks print as they
 * arrive. The finally block removes the listener and the diagnoses and stops the server, so the
 * shared singleton manager is left without this run's parts.
 */
package com.renrovan.aics.diagnose;

import com.renrovan.aics.diagnose.listener.OnDiagnoseUpdate;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The network diagnose: a local server answers one URL with 200 and another with 500; the C# side
 * adds one diagnose of its own. Prints each status change, the progress and the finished result.
 * Run with: mvn -B -q test -Dtest=NetworkDiagnose
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDiagnose {
    @Test
    public void diagnose() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int code = exchange.getRequestURI().getPath().equals("/good") ? 200 : 500;
            // Length -1 sends no body, only the status code.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One URL per server answer, so both a passing and a failing check appear.
        Config config = new Config().setTGSServerUrls(Arrays.asList(
                new KeyValue("Good server", base + "/good"),
                new KeyValue("Failing server", base + "/failing")));

        CSharpDiagnose cSharp = new CSharpDiagnose().updateDiagnoseJson(new JSONObject(
                "{\"id\":\"cs-login\",\"title\":\"Game login check\",\"sort\":1,\"size\":2}"));
        // Replaces the call out to the C# side; each onDiagnoseResultUpdate reports one result the
        // way that side would.
        cSharp.mOnExecuteCSharpDiagnose = (context, cfg, manager, update) -> {
            // What the C# side would report: two checks of its own.
            update.onDiagnoseResultUpdate(new Result().setTitle("Login gate reachable").setSucceed(true));
            update.onDiagnoseResultUpdate(new Result().setTitle("Session token valid").setSucceed(true));
        };

        DiagnoseManager manager = DiagnoseManager.getInstance();
        manager.addDiagnose(cSharp);
        CountDownLatch ended = new CountDownLatch(1);
        // Called with a diagnose on each status change and with null once the run ends; only the
        // null case releases the latch.
        OnDiagnoseUpdate listener = diagnose -> {
            if (diagnose == null) {
                ended.countDown();
            } else {
                System.out.println("[status] " + diagnose.getName() + " -> " + statusName(diagnose.getStatus()));
            }
        };
        manager.addListener(listener);
        try {
            // The returned flag says whether the run was accepted; progress gets count, total and
            // the latest result, and finish gets an interrupted flag and the whole result JSON.
            boolean started = manager.startDiagnose(RuntimeEnvironment.getApplication(), config,
                    (count, total, result) -> System.out.println("[progress] " + count + "/" + total + " " + result),
                    (interrupted, result) -> {
                        try {
                            // toString(2) indents by two spaces; its checked JSONException is
                            // rethrown unchecked because the lambda cannot declare it.
                            System.out.println("[finished] interrupted=" + interrupted + "\n" + result.toString(2));
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    });
            System.out.println("[start] accepted=" + started);
            // Prints false if the run did not end within 60 seconds; the manager status is printed
            // either way.
            System.out.println("[wait] run ended=" + ended.await(60, TimeUnit.SECONDS));
            System.out.println("[manager] status=" + statusName(manager.getStatus()));
        } finally {
            // In finally, so the cleanup also runs when a wait or a print throws.
            manager.removeListener(listener);
            manager.removeDiagnose(null);
            server.stop(0);
        }
    }

    /**
     * Any status other than the three named constants prints as idle.
     */
    private static String statusName(int status) {
        switch (status) {
            case AICSDiagnose.STATUS_EXECUTING: return "executing";
            case AICSDiagnose.STATUS_EXECUTE_SUCCEED: return "succeeded";
            case AICSDiagnose.STATUS_EXECUTE_FAILED: return "failed";
            default: return "idle";
        }
    }
}
