/*
 * Drives ExtHttpConnection end to end: each test maps a path to a Reply, starts connections in a
 * request mode, and checks which engine callback arrives, with what status and data, on the GL
 * thread. The server handler records every request in seen before answering from replies, and the
 * release latch holds slow answers until a test or tearDown opens it. The tests cover decryption,
 * format choice, HTTP errors, timeout, cookies, POST, cancel, downloads, multipart log upload and
 * opening links.
 */
package com.minelor.engine.utils.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.minelor.GamePlatformExt.ResUtil;
import com.minelor.engine.stub.Engine;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.reignofwar.CustomGameActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Jobs 6-9: ExtHttpConnection called as the engine calls it, against a local server on 127.0.0.1,
 * inside a started CustomGameActivity (so its GL thread runs the callbacks).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtHttpConnectionTest {
    /**
     * Request modes for setRequestMode: NORMAL expects an AES-encrypted body, DOWNLOAD writes the
     * body to a local path, and NOT_ENCRYPT takes it as it comes.
     */
    private static final int NORMAL = 0, DOWNLOAD = 1, NOT_ENCRYPT = 2;
    private static final String JSON = "{\"gold\":120,\"name\":\"p1\"}";

    /**
     * One canned answer for a path; anything it throws is swallowed by the server handler, which
     * still closes the exchange.
     */
    interface Reply {
        void send(HttpExchange ex) throws Exception;
    }

    /** A request as the server saw it. */
    static final class Seen {
        String method;
        com.sun.net.httpserver.Headers headers;
        byte[] body;
    }

    /**
     * Filled by the test thread and read by server threads, hence a concurrent map.
     */
    private final Map<String, Reply> replies = new ConcurrentHashMap<>();
    /**
     * Requests in arrival order; tests take or poll them to see what the client sent, and an empty
     * queue shows none came.
     */
    private final BlockingQueue<Seen> seen = new LinkedBlockingQueue<>();
    /**
     * Opened once, by a test or by tearDown; every held reply waits on it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private ExecutorService pool;
    private HttpServer server;
    private ActivityController<CustomGameActivity> game;
    private String base;

    @Before
    public void setUp() throws Exception {
        Engine.clear();
        // The activity starts first so its GL thread is there to run the callbacks each test waits
        // for.
        game = Robolectric.buildActivity(CustomGameActivity.class).setup();
        pool = Executors.newCachedThreadPool();
        // Port 0 binds any free port, and base is built from the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a held reply block its own thread while other requests are still
        // served.
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            Seen s = new Seen();
            s.method = ex.getRequestMethod();
            s.headers = ex.getRequestHeaders();
            s.body = ex.getRequestBody().readAllBytes();
            // Recorded before the reply, so a test polling seen knows the request arrived even
            // while its answer is held.
            seen.add(s);
            try {
                replies.get(ex.getRequestURI().getPath()).send(ex);
            } catch (Exception e) {
                // the client may have gone (timeout, cancel)
            } finally {
                ex.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Held replies are let go before the server and pool stop, so no handler is left waiting.
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
        game.pause().stop().destroy();
    }

    /** Answers "late" only once the test releases it. */
    private Reply heldUntilRelease() {
        return ex -> {
            // The wait is bounded at 10 s, so a reply nobody releases does not hold a server
            // thread for good.
            release.await(10, TimeUnit.SECONDS);
            send(ex, 200, "text/plain", "late".getBytes());
        };
    }

    static Reply reply(int status, String type, byte[] data) {
        return ex -> send(ex, status, type, data);
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws Exception {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }

    static byte[] aes(String text) throws Exception {
        // Encrypts as NORMAL mode expects to decrypt: AES in ECB mode with PKCS5 padding, keyed by
        // NetUtils.AES_DEFAULT_KEY as UTF-8 bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(NetUtils.AES_DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private ExtHttpConnection conn(String path, int mode) {
        ExtHttpConnection c = new ExtHttpConnection(base + path, "test" + path);
        c.setRequestMode(mode);
        c.setHasCommonCallBack(true);
        return c;
    }

    /** The count-th call of that name, which must come on the GL thread. */
    private static Engine.Call engine(String name, int count) throws InterruptedException {
        // Waits up to 5 s for the count-th call, counting from 1, as engine(name, before + 1) uses
        // it.
        Engine.Call call = Engine.await(name, count, 5000);
        assertNotNull(name + " #" + count + " did not reach the engine", call);
        assertEquals("UnityGLThread", call.thread);
        return call;
    }

    private static void assertNone(String name, int count) throws InterruptedException {
        assertNull(Engine.await(name, count, 500));
    }

    @Test
    public void encryptedJsonReachesTheEngineWithItsStatusAndProgress() throws Exception {
        // A body of over 3000 characters, long enough that the test can expect at least three
        // progress calls.
        String json = "{\"news\":\"" + "x".repeat(3000) + "\"}";
        replies.put("/profile", reply(200, "application/json; charset=utf-8", aes(json)));
        ExtHttpConnection c = conn("/profile", NORMAL);
        c.setHasProgressCallBack(true);
        c.start();

        // Arguments are the status, then the decrypted JSON text.
        Engine.Call call = engine("jniCallLuaJsonCallback", 1);
        assertEquals(200, call.args.get(0));
        assertEquals(json, call.args.get(1));
        assertTrue(c.isFinished());
        List<Engine.Call> progress = Engine.calls("jniCallLuaProgressCallback");
        assertTrue(progress.size() >= 3);
        float last = -1;
        // Each progress value must come on the GL thread and be higher than the last, ending at
        // exactly 100.
        for (Engine.Call p : progress) {
            assertEquals("UnityGLThread", p.thread);
            assertTrue((Float) p.args.get(0) > last);
            last = (Float) p.args.get(0);
        }
        assertEquals(100f, last, 0);
        // The last progress call carries the raw encrypted bytes, not the decrypted text.
        assertArrayEquals(aes(json), (byte[]) progress.get(progress.size() - 1).args.get(1));
    }

    /** Format branches: by Content-Type when the format is unknown, else as the scripts set it. */
    @Test
    public void formatComesFromContentTypeOrFromTheScripts() throws Exception {
        byte[] body = JSON.getBytes(StandardCharsets.UTF_8);
        // The reply's Content-Type is the request's query string, so each case picks its type
        // through the URL, e.g. /f?text/xml.
        replies.put("/f", ex -> send(ex, 200, ex.getRequestURI().getQuery(), body));
        // With format 0, application/json goes to the JSON callback, text/plain and text/xml to
        // text, image/png to binary; format 2 sends a JSON type to text.
        Object[][] cases = {
                // format set by the scripts (0 = by Content-Type), Content-Type, callback
                {0, "application/json", "jniCallLuaJsonCallback"},
                {0, "text/plain", "jniCallLuaTextCallback"},
                {0, "text/xml", "jniCallLuaTextCallback"},
                {0, "image/png", "jniCallLuaBinaryCallback"},
                {2, "application/json", "jniCallLuaTextCallback"},
        };
        for (Object[] k : cases) {
            String name = (String) k[2];
            int before = Engine.calls(name).size();
            // NOT_ENCRYPT keeps the body plain, so every callback gets the JSON bytes or text.
            ExtHttpConnection c = conn("/f?" + k[1], NOT_ENCRYPT);
            c.setRequsetFormat((Integer) k[0]);
            c.start();
            Engine.Call call = engine(name, before + 1);
            assertEquals(k[1] + "", 200, call.args.get(0));
            // The binary callback gets bytes; the JSON and text callbacks get the same body as a
            // string.
            if (call.args.get(1) instanceof byte[]) {
                assertArrayEquals(body, (byte[]) call.args.get(1));
            } else {
                assertEquals(JSON, call.args.get(1));
            }
        }
        assertTrue(Engine.calls("jniCallLuaErrorCallback").isEmpty());
    }

    @Test
    public void httpErrorReachesTheErrorCallbackWithItsStatus() throws Exception {
        replies.put("/missing", reply(404, "text/plain", "no".getBytes()));
        conn("/missing", NORMAL).start();

        // The error callback's first argument is the HTTP status, here 404.
        Engine.Call call = engine("jniCallLuaErrorCallback", 1);
        assertEquals(404, call.args.get(0));
        // An error status must not also reach the text callback.
        assertNone("jniCallLuaTextCallback", 1);
    }

    @Test
    public void bodyThatDoesNotDecryptGivesTheNullJsonError() throws Exception {
        // What the error callback carries when NORMAL mode cannot turn the body into JSON.
        String nullJson = "Connection get null json, maybe AES Decryption Error";
        // Plain JSON under NORMAL does not decrypt, so it fails with status 200 and that message.
        replies.put("/plain", reply(200, "application/json", JSON.getBytes(StandardCharsets.UTF_8)));
        // aes("") is one 16-byte padding block that decrypts to an empty text, which also gives
        // that message.
        replies.put("/empty", reply(200, "application/json", aes("")));
        conn("/plain", NORMAL).start();
        Engine.Call call = engine("jniCallLuaErrorCallback", 1);
        assertEquals(200, call.args.get(0));
        assertEquals(nullJson, call.args.get(1));

        conn("/empty", NORMAL).start();
        assertEquals(nullJson, engine("jniCallLuaErrorCallback", 2).args.get(1));
        assertNone("jniCallLuaJsonCallback", 1);
    }

    @Test
    public void serverSlowerThanTheTimeoutGivesOneTimeoutError() throws Exception {
        replies.put("/slow", heldUntilRelease());
        ExtHttpConnection c = conn("/slow", NOT_ENCRYPT);
        // setTimeOut takes seconds: 1 here, so the error must come no sooner than 1000 ms after
        // start.
        c.setTimeOut(1);
        long started = System.currentTimeMillis();
        c.start();

        Engine.Call call = engine("jniCallLuaErrorCallback", 1);
        assertEquals("Connection Timout", call.args.get(1));
        assertTrue(System.currentTimeMillis() - started >= 1000);
        // The server then answers late; that answer must give neither a second error nor a text
        // callback.
        release.countDown();
        assertNone("jniCallLuaErrorCallback", 2);
        assertNone("jniCallLuaTextCallback", 1);
    }

    @Test
    public void answerWithinTheTimeoutArrives() throws Exception {
        replies.put("/quick", reply(200, "text/plain", "ok".getBytes()));
        ExtHttpConnection c = conn("/quick", NOT_ENCRYPT);
        // With a 2 s timeout and a quick answer, sleeping 2.5 s shows the timer adds no error
        // afterwards.
        c.setTimeOut(2);
        c.start();
        assertEquals("ok", engine("jniCallLuaTextCallback", 1).args.get(1));
        Thread.sleep(2500);
        assertTrue(Engine.calls("jniCallLuaErrorCallback").isEmpty());
    }

    @Test
    public void cookieSetByOneResponseGoesBackWithLaterRequestsUnderItsPath() throws Exception {
        replies.put("/login", ex -> {
            // Path=/ makes sid go with every later request to this server.
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/");
            send(ex, 200, "text/plain", "in".getBytes());
        });
        replies.put("/next", reply(200, "text/plain", "next".getBytes()));
        conn("/login", NOT_ENCRYPT).start();
        engine("jniCallLuaTextCallback", 1);
        assertNull(seen.take().headers.getFirst("Cookie"));

        replies.put("/armory/enter", ex -> {
            // forge is scoped to /armory, so only requests under that path carry it.
            ex.getResponseHeaders().add("Set-Cookie", "forge=lit; Max-Age=3600; Path=/armory");
            send(ex, 200, "text/plain", "in".getBytes());
        });
        replies.put("/armory/racks", reply(200, "text/plain", "racks".getBytes()));
        conn("/armory/enter", NOT_ENCRYPT).start();
        engine("jniCallLuaTextCallback", 2);
        // The enter request itself carries only sid, since forge is set by its answer.
        assertEquals("sid=abc123", seen.take().headers.getFirst("Cookie"));

        conn("/armory/racks", NOT_ENCRYPT).start();
        engine("jniCallLuaTextCallback", 3);
        // Under /armory both cookies go, the one with the longer path first.
        assertEquals("forge=lit; sid=abc123", seen.take().headers.getFirst("Cookie"));

        conn("/next", NOT_ENCRYPT).start();
        engine("jniCallLuaTextCallback", 4);
        assertEquals("sid=abc123", seen.take().headers.getFirst("Cookie"));
    }

    @Test
    public void postBodyAndHeadersReachTheServer() throws Exception {
        replies.put("/save", reply(200, "application/json", JSON.getBytes(StandardCharsets.UTF_8)));
        ExtHttpConnection c = conn("/save", NOT_ENCRYPT);
        c.setRequestMethod("post");
        c.setHeaderValue("X-Game-Token", "t-42");
        c.setHeaderValue("Content-Type", "application/json");
        c.setRequestBody("{\"level\":7}");
        c.start();

        assertEquals(JSON, engine("jniCallLuaJsonCallback", 1).args.get(1));
        Seen s = seen.take();
        assertEquals("POST", s.method);
        assertEquals("t-42", s.headers.getFirst("X-Game-Token"));
        assertEquals("application/json", s.headers.getFirst("Content-Type"));
        // Headers set through setHeaderValue and the body arrive unchanged, and the JSON answer
        // still reaches the JSON callback.
        assertEquals("{\"level\":7}", new String(s.body, StandardCharsets.UTF_8));
    }

    @Test
    public void cancelEndsTheRequestWithAnErrorAndNoResult() throws Exception {
        replies.put("/wait", heldUntilRelease());
        ExtHttpConnection c = conn("/wait", NOT_ENCRYPT);
        c.start();
        // Waits until the server has the request, so cancle hits one in flight.
        assertNotNull(seen.poll(5, TimeUnit.SECONDS));
        c.cancle();

        assertTrue(c.isCanceled());
        // A cancel ends in the error callback with status 0.
        assertEquals(0, engine("jniCallLuaErrorCallback", 1).args.get(0));
        // Releasing the held answer must not bring a result afterwards.
        release.countDown();
        assertNone("jniCallLuaTextCallback", 1);
        // An empty seen shows no second request reached the server.
        assertTrue(seen.isEmpty());
    }

    @Test
    public void unknownSchemeReachesLuaLError() {
        // The constructor alone, without start, must report the scheme through one jniLuaLError
        // call.
        new ExtHttpConnection("market://details?id=com.minelor.game", "bad");
        List<Engine.Call> errors = Engine.calls("jniLuaLError");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).args.get(0).toString().contains("market"));
    }

    @Test
    public void downloadWritesTheFileAndNomediaAndCallsBackWithThePath() throws Exception {
        // Over 21.5 MB, where bytes times 100 no longer fits in an int.
        byte[] data = new byte[22_000_000];
        // A repeating 0 to 255 byte pattern, so a chunk written in the wrong place shows in the
        // compare.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        replies.put("/map.bin", reply(200, "application/octet-stream", data));
        // maps/w1 does not exist yet, so the download must make the folders.
        File target = new File(game.get().getFilesDir(), "maps/w1/map.bin");
        ExtHttpConnection c = conn("/map.bin", DOWNLOAD);
        c.setLocalPath(target.getPath());
        c.setHasProgressCallBack(true);
        c.setTimeOut(5);
        c.start();

        Engine.Call call = engine("jniCallLuaDownloadCallback", 1);
        assertEquals(200, call.args.get(0));
        // The download callback gets the status and the local path, not the bytes.
        assertEquals(target.getPath(), call.args.get(1));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertTrue(new File(target.getParentFile(), ".nomedia").exists());
        List<Engine.Call> progress = Engine.calls("jniCallLuaProgressCallback");
        float before = 0;
        for (Engine.Call p : progress) {
            // Progress may repeat a value but never fall; with 22,000,000 bytes, bytes times 100
            // is 2,200,000,000, above the int maximum of 2,147,483,647.
            assertTrue(before + " then " + p.args.get(0), (Float) p.args.get(0) >= before);
            before = (Float) p.args.get(0);
        }
        Engine.Call last = progress.get(progress.size() - 1);
        assertEquals(100f, last.args.get(0));
        // The last call reports 100 with an empty byte array, unlike NORMAL mode, where it carries
        // the body.
        assertEquals(0, ((byte[]) last.args.get(1)).length);
        assertTrue(progress.size() >= 3);
    }

    private File logFile(String name) throws Exception {
        // Log files go in DeviceInfo's doc folder, where uploadFile looks up a bare name.
        File f = new File(DeviceInfo.getDocPath(), name);
        Files.write(f.toPath(), ("log of " + name).getBytes());
        return f;
    }

    @Test
    public void uploadPostsTheFileAsLogFileAndDeletesItOnlyOn200Or201() throws Exception {
        // 200 and 201 count as uploaded and delete the file; 500 returns false and keeps it.
        for (int status : new int[] {200, 201, 500}) {
            replies.put("/logs", reply(status, "text/plain", "r".getBytes()));
            File f = logFile("game" + status + ".log");
            // uploadFileF returns after the answer, so its result and the file can be checked at
            // once.
            boolean ok = ExtHttpConnection.uploadFileF(f, base + "/logs");

            Seen s = seen.take();
            String body = new String(s.body, StandardCharsets.UTF_8);
            assertEquals("POST", s.method);
            String type = s.headers.getFirst("Content-Type");
            assertTrue(type.startsWith("multipart/form-data;boundary="));
            // The boundary is read back from the header: multipart/form-data;boundary=X gives X.
            String boundary = type.substring(type.indexOf('=') + 1);
            // The one part is named log_file with the file's name, its content follows a blank
            // line, and the closing boundary ends in --.
            assertTrue(body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"log_file\"; "
                    + "filename=\"" + f.getName() + "\"\r\n"));
            assertTrue(body.endsWith("\r\n\r\nlog of " + f.getName() + "\r\n--" + boundary + "--\r\n"));
            boolean kept = status != 200 && status != 201;
            assertEquals(!kept, ok);
            assertEquals(kept, f.exists());
        }
        assertFalse(ExtHttpConnection.uploadFileF(null, base + "/logs"));
    }

    @Test
    public void uploadFileTakesAPathInTheDocsFolder() throws Exception {
        replies.put("/logs", reply(201, "text/plain", "r".getBytes()));
        File f = logFile("crash.log");
        // uploadFile takes a name inside the doc folder and finishes in the background, so the
        // test polls the server and then the file.
        ExtHttpConnection.uploadFile("crash.log", base + "/logs");

        Seen s = seen.poll(5, TimeUnit.SECONDS);
        assertTrue(new String(s.body, StandardCharsets.UTF_8).contains("log of crash.log"));
        // Deletion follows the 201 answer; the loop waits up to 5 s, 50 times 100 ms.
        for (int i = 0; i < 50 && f.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(f.exists());
    }

    private Intent openURL(String url) {
        ExtHttpConnection.openURL(url);
        // Runs the main-thread work openURL queued before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(game.get()).getNextStartedActivity();
    }

    private void assertChooser(Intent started, String url) {
        CustomGameActivity activity = game.get();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser's title is the app's open_url_tip string, and its inner intent views the
        // URL.
        assertEquals(activity.getString(ResUtil.getStringId(activity, "open_url_tip")),
                started.getStringExtra(Intent.EXTRA_TITLE));
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    /** Robolectric starts an unresolved intent unless asked to check, so market:// opens directly. */
    @Test
    public void marketLinkOpensDirectlyOtherLinksThroughAChooser() {
        Intent market = openURL("market://details?id=com.minelor.game");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.minelor.game", market.getDataString());

        assertChooser(openURL("https://minelor.com/news"), "https://minelor.com/news");
        assertChooser(openURL("minelor.com/news"), "http://minelor.com/news");
    }

    @Test
    public void failedMarketLinkFallsBackToTheStoreWebPage() {
        // From here an intent that nothing handles fails to start.
        shadowOf(game.get().getApplication()).checkActivities(true);
        // Unresolved intents now fail to start; only the system's chooser resolves.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // Only ACTION_CHOOSER resolves, to a system activity, so a chooser can still start.
        shadowOf(game.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        // The failed market link is retried as the store's web page for the same id, opened
        // through a chooser.
        assertChooser(openURL("market://details?id=com.minelor.game"),
                "http://play.google.com/store/apps/details?id=com.minelor.game");
    }
}
