/*
 * Runs the engine's HTTP utility against a loopback server that the example starts itself. The
 * server answers /profile with a JSON body it encrypted with the default AES key, and every other
 * path with 30000 zero bytes. After the game activity is set up, one normal request and then one
 * download are started, and each is awaited by the callback name it ends in. The engine calls that
 * were recorded, and the size of the downloaded file, are printed at the end.
 */
package com.minelor.reignofwar;

import com.minelor.engine.stub.Engine;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.network.NetUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Example: plays the game's scripts against a local HTTP server on 127.0.0.1 that it starts
 * itself: one JSON request (AES-encrypted by the server) and one download, then prints what
 * reached the engine. Run with: mvn -B -q test -Dtest=HttpExample
 */
@RunWith(RobolectricTestRunner.class)
public class HttpExample {
    @Test
    public void run() throws Exception {
        // Same transformation and key as NetUtils.aesDefaultDecrypt, so the client side can
        // decrypt this body.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(NetUtils.AES_DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] profile = aes.doFinal("{\"player\":\"p1\",\"gold\":120}".getBytes(StandardCharsets.UTF_8));
        // Zero-filled body; its 30000-byte length is what the target file should show after the
        // download.
        byte[] map = new byte[30000];

        // Port 0 lets the system pick a free port and backlog 0 takes the default; the real port
        // is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only the exact path /profile gets the encrypted JSON; any other path, /map.bin
            // included, gets the map bytes.
            boolean json = ex.getRequestURI().getPath().equals("/profile");
            byte[] body = json ? profile : map;
            ex.getResponseHeaders().add("Content-Type", json ? "application/json" : "application/octet-stream");
            // The fixed length goes out as Content-Length before the body is written.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The game screen starts the engine's GL thread and ExtHttpConnection.init().
        CustomGameActivity game = Robolectric.buildActivity(CustomGameActivity.class).setup().get();
        Engine.clear();

        // What the scripts do through the engine: constructor, setters, start.
        ExtHttpConnection request = new ExtHttpConnection(base + "/profile", "profile");
        request.setRequestMode(0); // RequestMode.EXT_HTTP_MODE_NORMAL: AES-encrypted JSON
        request.setHasCommonCallBack(true);
        request.start();
        // The download is started only after this wait, so the two requests' calls come in order
        // in the printout.
        Engine.await("jniCallLuaJsonCallback", 1, 5000);

        File target = new File(game.getFilesDir(), "maps/map.bin");
        ExtHttpConnection download = new ExtHttpConnection(base + "/map.bin", "map");
        download.setRequestMode(1); // RequestMode.EXT_HTTP_MODE_DOWNLOAD
        download.setLocalPath(target.getPath());
        download.setHasProgressCallBack(true);
        download.setHasCommonCallBack(true);
        download.start();
        Engine.await("jniCallLuaDownloadCallback", 1, 5000);
        // Stopped only after the download callback, so both requests have been served by then.
        server.stop(0);

        System.out.println("== What reached the engine ==");
        for (Engine.Call call : Engine.calls()) {
            StringBuilder args = new StringBuilder();
            for (Object arg : call.args) {
                // Byte-array arguments print as their length, so a binary body shows as a count
                // instead of an array reference.
                args.append(args.length() > 0 ? ", " : "")
                        .append(arg instanceof byte[] ? ((byte[]) arg).length + " bytes" : arg);
            }
            System.out.println("  " + call.name + "(" + args + ") on " + call.thread);
        }
        // The .nomedia check shows whether the download also left that marker file in the target
        // folder.
        System.out.println("== " + target + ": " + target.length() + " bytes; .nomedia beside it: "
                + new File(target.getParentFile(), ".nomedia").exists());
    }
}
