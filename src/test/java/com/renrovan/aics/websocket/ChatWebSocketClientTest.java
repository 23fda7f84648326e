/*
 * Runs an in-process WebSocket server that answers each message with "re: " plus the text and then
 * closes with code 1000 and reason "bye", and checks that ChatWebSocketClient logs the open, the
 * reply and the close under its tag. The server signals started from onStart, and the client
 * connects only after that. It sends one message, then the test polls Robolectric's captured log
 * until three entries appear or thirty seconds pass.
 */
package com.renrovan.aics.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChatWebSocketClientTest {
    @Test
    public void logsOpenTheServersReplyAndClose() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 picks a free port, read back through getPort.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onError(WebSocket conn, Exception ex) { }
            @Override public void onStart() { started.countDown(); }
            @Override public void onMessage(WebSocket conn, String message) {
                conn.send("re: " + message);
                conn.close(1000, "bye");
            }
        };
        server.start();
        try {
            assertTrue(started.await(30, TimeUnit.SECONDS));
            ChatWebSocketClient client = new ChatWebSocketClient(URI.create("ws://127.0.0.1:" + server.getPort()));
            assertTrue(client.connectBlocking(30, TimeUnit.SECONDS));
            client.send("hello");
            List<String> logs = null;
            // The client logs from its own thread, so the log is polled every 20 ms rather than
            // read once.
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                logs = ShadowLog.getLogsForTag("aics.ChatWebSocket").stream().map(l -> l.msg).collect(Collectors.toList());
                if (logs.size() >= 3) {
                    break;
                }
            }
            assertEquals(List.of("onOpen: Web Socket Protocol Handshake", "onMessage: re: hello", "onClose: bye"), logs);
        } finally {
            // Waits up to five seconds for open connections to close.
            server.stop(5000);
        }
    }
}
