/*
 * Exercises the chat kit's websocket client against an in-process java_websocket server on a
 * loopback port. The server parses each frame with Message.parseJSON and answers with a chat frame
 * whose content field is itself a JSON string echoing the received text. The client keeps its own
 * onMessage handling and also puts each frame on a queue. The test thread sends one text message,
 * waits on that queue for the reply and parses it back with Message.parseJSON. A latch released in
 * onStart makes the client connect only after the server is listening and its port is known.
 */
package com.renrovan.aics;

import com.renrovan.aics.bean.Message;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.websocket.ChatWebSocketClient;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The chat kit against a local chat server: ChatWebSocketClient connects, sends a text message
 * built by Message, and the server's reply frame is read by Message.parseJSON.
 * Run with: mvn -B -q test -Dtest=LocalChat
 */
@RunWith(RobolectricTestRunner.class)
public class LocalChat {
    @Test
    public void chat() throws Exception {
        ShadowLog.stream = System.out;
        // Static init parameters are set before the first Message is built below.
        ConstantUtil.InitParams.gameId = "demo-game";
        ConstantUtil.InitParams.udid = "demo-device";
        ConstantUtil.InitParams.gameLanguage = "en";

        // Counted down in onStart, so the connect below waits for a listening server.
        CountDownLatch started = new CountDownLatch(1);
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
            @Override public void onError(WebSocket conn, Exception ex) { ex.printStackTrace(); }
            @Override public void onStart() { started.countDown(); }
            @Override public void onMessage(WebSocket conn, String frame) {
                Message asked = Message.parseJSON(frame);
                try {
                    // The reply nests content as a JSON string inside the outer frame, next to the
                    // type, source, content_type, message_id and timestamp fields read back at the
                    // client.
                    JSONObject content = new JSONObject().put("messageType", "CHAT_MESSAGE").put("sender", "CUSTOMER")
                            .put("content", "We got your message: " + asked.getMessageContent().getContent());
                    conn.send(new JSONObject().put("type", "chat").put("source", "CUSTOMER")
                            .put("content_type", "CHAT_MESSAGE").put("content", content.toString())
                            .put("message_id", "reply-1").put("timestamp", System.currentTimeMillis()).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.start();
        // Waits at most 30 seconds for onStart.
        started.await(30, TimeUnit.SECONDS);

        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        ChatWebSocketClient client = new ChatWebSocketClient(URI.create("ws://127.0.0.1:" + server.getPort())) {
            @Override
            public void onMessage(String message) {
                // super keeps the client's own handling; the raw frame is handed through the queue
                // because onMessage runs on the client's socket thread, not on the test thread.
                super.onMessage(message);
                replies.add(message);
            }
        };
        System.out.println("== connecting to " + client.getURI() + " ==");
        // Blocks until the handshake completes or 30 seconds pass; send needs an open connection.
        client.connectBlocking(30, TimeUnit.SECONDS);
        String sent = Message.message2JsonStr(Message.createMessageWithText("My order did not arrive"));
        System.out.println("== sent ==\n" + sent);
        client.send(sent);

        // Gives null if no reply arrives within 30 seconds.
        String frame = replies.poll(30, TimeUnit.SECONDS);
        System.out.println("== reply frame ==\n" + frame);
        Message reply = Message.parseJSON(frame);
        System.out.println("== read by Message.parseJSON ==");
        System.out.println("  type=" + reply.getMessageType() + " source=" + reply.getMessageSource()
                + " content_type=" + reply.getContentType() + " message_id=" + reply.getMessageId());
        System.out.println("  content: " + reply.getMessageContent().getContent());

        // closeBlocking waits for the close handshake; stop(5000) then gives the server up to 5
        // seconds to close its connections.
        client.closeBlocking();
        server.stop(5000);
    }
}
