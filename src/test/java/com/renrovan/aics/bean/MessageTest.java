/*
 * Tests the message bean in both directions. Factory methods build player messages that
 * message2JsonStr turns into JSON frames, and parseJSON turns server frames back into messages.
 * Content depends on the static InitParams, which are reset before each test. Outgoing frames
 * carry type, source PLAYER, content_type, appoint_provider and message_id, with content as a
 * nested JSON string. Incoming chat_record, feedback, status and rating_request frames are checked
 * for their source, content and receipt, including error bodies with success false.
 */
package com.renrovan.aics.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrovan.aics.bean.Message.MessageContentType;
import com.renrovan.aics.bean.Message.MessageSource;
import com.renrovan.aics.bean.Message.MessageType;
import com.renrovan.aics.utils.ConstantUtil;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * An error body with success false, error code 7 and the message not now, used as the content
     * of any frame that should fail.
     */
    private static final String ERROR = "{\"success\":false,\"error_code\":7,\"error_msg\":\"not now\"}";

    @Before
    public void initParams() {
        ConstantUtil.InitParams.gameId = "g1";
        ConstantUtil.InitParams.accountToken = null;
        ConstantUtil.InitParams.udid = "u1";
        ConstantUtil.InitParams.gameLanguage = "en";
    }

    /**
     * Builds an incoming frame with the fixed message_id m1 so that parsed ids can be checked.
     */
    private static JSONObject frame(String type, String source, String contentType, String content) throws Exception {
        return new JSONObject().put("type", type).put("source", source).put("content_type", contentType)
                .put("content", content).put("message_id", "m1");
    }

    @Test
    public void textMessageSerializesAndItsEchoParsesBack() throws Exception {
        Message sent = Message.createMessageWithText("hello");
        String str = Message.message2JsonStr(sent);
        JSONObject json = new JSONObject(str);
        assertEquals("chat", json.getString("type"));
        assertEquals("PLAYER", json.getString("source"));
        assertEquals("CHAT_MESSAGE", json.getString("content_type"));
        // A plain text message names no provider, so appoint_provider is the empty string.
        assertEquals("", json.getString("appoint_provider"));

        // Parsing the sent frame back keeps its type, source, id and text, and recovers gameId g1
        // from the content.
        Message echo = Message.parseJSON(str);
        assertEquals(MessageType.CHAT, echo.getMessageType());
        assertEquals(MessageSource.PLAYER, echo.getMessageSource());
        assertEquals(sent.getMessageId(), echo.getMessageId());
        assertEquals("hello", echo.getMessageContent().getContent());
        assertEquals("g1", echo.getMessageContent().getGameId());
    }

    @Test
    public void everyFactorySerializesItsKindContentAndProvider() throws Exception {
        Message text = Message.createMessageWithText("hi");
        // A record parsed from JSON that holds only orderId, used in the recharge feedback case.
        RechargeRecordBean.RecordsList record = RechargeRecordBean.RecordsList.parse(new JSONObject("{\"orderId\":\"o1\"}"));
        // message, type, content_type, appoint_provider, a part of the content (null: no content key)
        Object[][] cases = {
                {Message.createMessageWithIssue("lag", "x9"), "chat", "PLAYER_ISSUE", "AI", "\"extInfo\":\"x9\""},
                {Message.createMessageWithTextAppointProvider("hi", "human"), "chat", "CHAT_MESSAGE", "CUSTOMER", "\"content\":\"hi\""},
                {Message.createMessageWithImage("a.png", "12", "l", "t", "u", "tc", "uc"), "chat", "PIC", "", "\"urlCn\":\"uc\""},
                {Message.createMessageWithVideo("v.mp4", "34", "l", "t", "u", "tc", "uc"), "chat", "VIDEO", "", "\"name\":\"v.mp4\""},
                {Message.createMessageWithFile("f1", "log.zip", "9", "l", Message.FILE_TYPE_UPLOAD_USER_LOG), "chat",
                        "CLIENT_TYPE_LOG_FILE_UPLOAD", "", "\"type\":\"" + Message.FILE_TYPE_UPLOAD_USER_LOG},
                {Message.createRatingWithScore("star", new int[]{3}, "good", 5), "chat", "RATING_SCORE", "",
                        "\"ratingTagId\":[3],\"ratingContent\":\"good\",\"ratingScore\":5"},
                {Message.createRatingWithFormId("m0", "form1", "T", "s1", "en", "ok", "ai"), "chat", "FORM", "AI", "\"formId\":\"form1\""},
                {Message.createRechargeRecordQueryMessage("self", "none"), "chat", "PLAYER_RECHARGE_RECORD_REQUEST", "",
                        "\"selfServiceUrl\":\"self\""},
                {Message.createFeedbackRechargeRecordMessage(record, "human"), "chat", "PLAYER_RECHARGE_RECORD_FEEDBACK",
                        "CUSTOMER", "\"orderId\":\"o1\""},
                {Message.createHistoryMessage(1234L), "chat_record", "CHAT_MESSAGE", "", "{\"timestamp\":1234}"},
                {Message.createChatReadMessage(Collections.singletonList(text)), "chat_read", "CHAT_MESSAGE", "",
                        "{\"messageIds\":[\"" + text.getMessageId() + "\"]}"},
                {Message.createIpUploadMessage("127.0.0.1"), "ip", "CHAT_MESSAGE", "", "127.0.0.1"},
                {Message.createFaqTapMessage("faq7"), "faq_tap", "CHAT_MESSAGE", "", "faq7"},
                {Message.createChatReadAllMessage(), "chat_read_all", "CHAT_MESSAGE", "", null},
                {Message.createPingMessage(), "ping", "CHAT_MESSAGE", "", null},
                {Message.createStatusMessage(), "status", "CHAT_MESSAGE", "", null},
                {Message.createWorkOrderMessage(), "create_workorder", "CHAT_MESSAGE", "", null},
                {Message.createRatingRequestMessage(), "rating_request", "CHAT_MESSAGE", "", null},
        };
        // Each row is checked column by column, and the type plus content_type labels a failing
        // row. For example, createHistoryMessage(1234L) must give type chat_record and content
        // containing {"timestamp":1234}.
        for (Object[] c : cases) {
            Message message = (Message) c[0];
            String what = c[1] + " " + c[2];
            JSONObject json = new JSONObject(Message.message2JsonStr(message));
            assertEquals(what, c[1], json.getString("type"));
            assertEquals(what, "PLAYER", json.getString("source"));
            assertEquals(what, c[2], json.getString("content_type"));
            // The issue message asks for AI with no provider argument, while the provider human
            // maps to CUSTOMER and ai maps to AI.
            assertEquals(what, c[3], json.getString("appoint_provider"));
            assertEquals(what, message.getMessageId(), json.getString("message_id"));
            // A null fragment means the frame must have no content key at all, not just empty
            // content.
            if (c[4] == null) {
                assertFalse(what, json.has("content"));
            } else {
                assertTrue(what + ": " + json.optString("content"), json.optString("content").contains((String) c[4]));
            }
        }
    }

    @Test
    public void contentNamesTheDeviceWithoutAnAccountTokenAndTheCharacterWithOne() throws Exception {
        // content is a JSON string inside the frame, so it is parsed a second time; with no
        // account token it names the device by udid and leaves out charateId.
        JSONObject device = new JSONObject(new JSONObject(Message.message2JsonStr(Message.createMessageWithText("a"))).getString("content"));
        assertEquals("device", device.getString("accountType"));
        assertEquals("u1", device.getString("udid"));
        assertFalse(device.has("charateId"));

        // Setting a token switches to a character account with an empty charateId and removes
        // udid.
        ConstantUtil.InitParams.accountToken = "token";
        JSONObject character = new JSONObject(new JSONObject(Message.message2JsonStr(Message.createMessageWithText("a"))).getString("content"));
        assertEquals("character", character.getString("accountType"));
        assertEquals("", character.getString("charateId"));
        assertFalse(character.has("udid"));
    }

    @Test
    public void chatRecordParsesEveryRecordByTheChatRules() throws Exception {
        // Three records: a player form, a customer reply and a system rating request.
        JSONArray records = new JSONArray()
                .put(frame("chat", "PLAYER", "FORM", "{\"messageType\":\"FORM\",\"formDetail\":{\"formId\":\"form1\"}}"))
                .put(frame("chat", "CUSTOMER", "CHAT_MESSAGE", "{\"messageType\":\"CHAT_MESSAGE\",\"content\":\"hello\"}"))
                .put(frame("chat", "SYSTEM", "RATING_REQUEST", "{\"messageType\":\"RATING_REQUEST\",\"content\":\"rate us\"}"));
        Message history = Message.parseJSON(new JSONObject().put("type", "chat_record").put("chat_records", records).toString());
        assertEquals(MessageType.CHAT_RECORD, history.getMessageType());
        assertEquals(3, history.getHistoryMessageList().size());
        Message form = history.getHistoryMessageList().get(0);
        // A player FORM record is moved to the EXTRA source instead of PLAYER.
        assertEquals(MessageSource.EXTRA, form.getMessageSource());
        assertEquals("form1", form.getMessageContent().getFormDetail().getFormId());
        Message reply = history.getHistoryMessageList().get(1);
        assertEquals(MessageSource.CUSTOMER, reply.getMessageSource());
        assertEquals("hello", reply.getMessageContent().getContent());
        assertEquals("m1", reply.getMessageId());
        // The text of a system RATING_REQUEST record is replaced by go_to_evaluate instead of rate
        // us.
        assertEquals("go_to_evaluate", history.getHistoryMessageList().get(2).getMessageContent().getContent());

        // A chat_record frame with no chat_records gives an empty list, not null.
        assertTrue(Message.parseJSON("{\"type\":\"chat_record\"}").getHistoryMessageList().isEmpty());
    }

    @Test
    public void feedbackGivesTheReceiptAndMovesSystemFormRatingAndLogFeedbackToExtra() throws Exception {
        // The first three content types move to EXTRA; CHAT_MESSAGE is the control case that stays
        // SYSTEM.
        String[] contentTypes = {"FORM", "RATING_SCORE", "CLIENT_TYPE_LOG_FILE_UPLOAD", "CHAT_MESSAGE"};
        for (String contentType : contentTypes) {
            Message feedback = Message.parseJSON(frame("feedback", "SYSTEM", contentType, ERROR).toString());
            assertEquals(MessageType.FEEDBACK, feedback.getMessageType());
            assertEquals(contentType, contentType.equals("CHAT_MESSAGE") ? MessageSource.SYSTEM : MessageSource.EXTRA,
                    feedback.getMessageSource());
            // The error body fills the receipt and msg and leaves content null, while the id m1 is
            // still carried over.
            assertFalse(feedback.getMessageReceiptBean().isSuccess());
            assertEquals(7, feedback.getMessageReceiptBean().getErrCode());
            assertEquals("not now", feedback.getMessageReceiptBean().getErrorMsg());
            assertEquals("not now", feedback.getMsg());
            assertNull(feedback.getMessageContent());
            assertEquals("m1", feedback.getMessageId());
        }
    }

    @Test
    public void statusAndRatingRequestTellAnErrorReceiptFromTheirResult() throws Exception {
        // A status frame whose content is work-order JSON gives a success receipt and the work
        // order id.
        Message order = Message.parseJSON(frame("status", "SYSTEM", "CHAT_MESSAGE",
                "{\"work_order_id\":\"w9\",\"status\":\"open\",\"provider\":\"CUSTOMER\"}").toString());
        assertEquals(MessageType.STATUS, order.getMessageType());
        assertTrue(order.getMessageReceiptBean().isSuccess());
        assertEquals("w9", order.getWorkOrderInfo().getWorkOrderId());

        // When the content is the error body instead, the receipt fails and no work order is
        // built.
        Message statusError = Message.parseJSON(frame("status", "SYSTEM", "CHAT_MESSAGE", ERROR).toString());
        assertFalse(statusError.getMessageReceiptBean().isSuccess());
        assertEquals(7, statusError.getMessageReceiptBean().getErrCode());
        assertEquals("not now", statusError.getMsg());
        assertNull(statusError.getWorkOrderInfo());

        // For rating_request, the content is the rating message id itself, given as a plain
        // string.
        Message rating = Message.parseJSON(frame("rating_request", "SYSTEM", "CHAT_MESSAGE", "r42").toString());
        assertEquals(MessageType.RATING_REQUEST, rating.getMessageType());
        assertTrue(rating.getMessageReceiptBean().isSuccess());
        assertEquals("r42", rating.getRatingMessageId());

        // An error body in its place leaves the rating id null.
        Message ratingError = Message.parseJSON(frame("rating_request", "SYSTEM", "CHAT_MESSAGE", ERROR).toString());
        assertEquals(7, ratingError.getMessageReceiptBean().getErrCode());
        assertNull(ratingError.getRatingMessageId());
    }
}
