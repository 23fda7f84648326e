/*
 * Models one chat message between the player client and the support service, covering messages the
 * client builds and messages it receives. Static factory methods build outgoing messages,
 * `message2JsonStr` turns them into a JSON envelope with snake_case keys, and `parseJSON` rebuilds
 * envelopes received as JSON text. For chat messages, the nested `OriginalMessageContent` holds
 * the payload, with its own camelCase keys, and is carried as a string under the envelope's
 * "content" key. Content factories read the shared static values in `ConstantUtil.InitParams`
 * (game id, account token, udid, language), so those must be set before any message is created.
 * Parse and serialize failures are caught inside the try blocks and logged through `ErrorUtils`,
 * leaving a partly filled object or an empty string.
 */
package com.renrovan.aics.bean;

import android.text.TextUtils;

import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a simple data structure storing information for each message item.
 */
public class Message extends BaseBean {
    public static final String FILE_TYPE_UPLOAD_USER_LOG = "玩家端日志";
    public static final String FILE_TYPE_UPLOAD_DIAGNOSE_LOG = "网络诊断日志";

    private String gameId;
    /**
     * Envelope type; `message2JsonStr` sends its name lowercased under "type", and `parseJSON`
     * picks its content branch from it.
     */
    private MessageType messageType;
    /**
     * Sender as read from "source"; `parseJSON` may replace it with EXTRA for form, rating-score
     * and log-upload content.
     */
    private MessageSource messageSource;
    /**
     * For chat messages this copies the content's own type; messages built without content get
     * CHAT_MESSAGE as a placeholder.
     */
    private MessageContentType contentType;
    private String characterId;
    private String messageId;
    private long timestamp;
    /**
     * Travels under the "form_id" key in both directions; only the file and form factories and
     * `parseJSON` assign it.
     */
    private String messageIdWithForm;
    /**
     * Assigned only when a RATING_REQUEST parses without an error receipt; it then holds the raw
     * content string.
     */
    private String ratingMessageId;
    private boolean isFormCommitted;
    /**
     * Read from "is_read" by `parseJSON` but never written by `message2JsonStr`.
     */
    private boolean isRead;
    /**
     * Both private builders start this at NONE; it is not serialized, so it changes only through
     * `setSendStatus`.
     */
    private MessageSendStatus sendStatus;
    private OriginalMessageContent messageContent;
    /**
     * Filled by `parseJSON` for FEEDBACK, STATUS and RATING_REQUEST envelopes; on STATUS and
     * RATING_REQUEST success paths it is a locally built success receipt.
     */
    private MessageReceiptBean messageReceiptBean;
    /**
     * Set only when parsing CHAT_RECORD, where each array element is itself a full envelope parsed
     * recursively.
     */
    private List<Message> historyMessageList;
    /**
     * Sent as the bare "content" value of IP messages and assigned only by
     * `createIpUploadMessage`.
     */
    private String ip;
    private WorkOrderInfo workOrderInfo;
    /**
     * Only the message id of each entry is serialized; a null list makes CHAT_READ serialization
     * fail inside the try, so the whole result becomes an empty string.
     */
    private List<Message> readMessageList;
    private String faqId;
    /**
     * Starts as "" because `message2JsonStr` switches on this string and a null would throw,
     * emptying the output; `parseJSON` never sets it, so parsed messages keep "".
     */
    private String appointProvider = "";

    /**
     * Plain text chat with no appointed provider, so "appoint_provider" is sent as "".
     */
    public static Message createMessageWithText(String content) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWithText(content);
        return createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
    }

    /**
     * Content type is PLAYER_ISSUE with extra info, and the provider is fixed to "ai", which
     * `message2JsonStr` sends as "AI".
     */
    public static Message createMessageWithIssue(String content, String extInfo) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWithIssue(content, extInfo);
        Message message = createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
        message.appointProvider = "ai";
        return message;
    }

    /**
     * The provider string is stored as given; only "ai" and "human" yield a non-empty
     * "appoint_provider" value ("AI" and "CUSTOMER"), and a null would make serialization return
     * "".
     */
    public static Message createMessageWithTextAppointProvider(String content, String appointProvider) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWithText(content);
        Message message = createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
        message.appointProvider = appointProvider;
        return message;
    }

    /**
     * Builds PIC content holding one `Files` entry; the message id and timestamp are those stamped
     * on the content.
     */
    public static Message createMessageWithImage(String name, String fileSize, String localUrl, String thumbnailUrl,
                                                 String url, String thumbnailUrlCn, String urlCn) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWitImage(name, fileSize, localUrl,
                thumbnailUrl, url, thumbnailUrlCn, urlCn);
        return createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
    }

    /**
     * Builds VIDEO content; the `content` argument becomes the text content and is also passed in
     * the `fileSize` slot of the `Files` entry.
     */
    public static Message createMessageWithVideo(String name, String content, String localUrl, String thumbnailUrl, String url,
                                                 String thumbnailUrlCn, String urlCn) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWithVideo(name, content, localUrl,
                thumbnailUrl, url, thumbnailUrlCn, urlCn);
        return createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
    }

    /**
     * Log-file upload content; `messageIdWithForm` ties this upload to a form and goes out as
     * "form_id".
     */
    public static Message createMessageWithFile(String messageIdWithForm, String name, String fileSize, String localUrl, String type) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWithFile(name, fileSize, localUrl, type);
        Message message = createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
        message.messageIdWithForm = messageIdWithForm;
        return message;
    }

    /**
     * RATING_SCORE content holding a `Rating`; the tag array is stored by reference, not copied.
     */
    public static Message createRatingWithScore(String style, int[] ratingTagId, String ratingContent, int ratingScore) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent
                .createMessageContentWithRating(style, ratingTagId, ratingContent, ratingScore);
        return createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
    }

    /**
     * FORM content; the same `appointProvider` value is kept as `selfServiceProvider` inside the
     * `FormDetail` and on the envelope, where it is mapped to "AI", "CUSTOMER" or "".
     */
    public static Message createRatingWithFormId(String messageIdWithForm, String formId, String title, String formShowId,
                                                 String language, String formReplyContent, String appointProvider) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWithFormDetail(formId, title, formShowId,
                language, formReplyContent, appointProvider);
        Message message = createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
        message.messageIdWithForm = messageIdWithForm;
        message.appointProvider = appointProvider;
        return message;
    }

    /**
     * CHAT_RECORD requests carry no content object; the caller's timestamp is used both as the
     * envelope time and, in `message2JsonStr`, to build the history query content.
     */
    public static Message createHistoryMessage(long timeStamp) {
        return createCommonMessageWithoutMessageContent(Message.MessageType.CHAT_RECORD, timeStamp);
    }

    /**
     * `message2JsonStr` has no branch for CREATE_WORKORDER, so the envelope goes out without a
     * "content" key.
     */
    public static Message createWorkOrderMessage() {
        return createCommonMessageWithoutMessageContent(Message.MessageType.CREATE_WORKORDER, Utils.getRealTimeStamp());
    }

    /**
     * Sent without content; the reply comes back as STATUS and `parseJSON` turns it into a receipt
     * plus work-order info.
     */
    public static Message createStatusMessage() {
        return createCommonMessageWithoutMessageContent(Message.MessageType.STATUS, Utils.getRealTimeStamp());
    }

    /**
     * Sent without content; a successful reply stores its content string in `ratingMessageId`.
     */
    public static Message createRatingRequestMessage() {
        return createCommonMessageWithoutMessageContent(Message.MessageType.RATING_REQUEST, Utils.getRealTimeStamp());
    }

    /**
     * The address is stored on the message and written as the bare "content" string by
     * `message2JsonStr`.
     */
    public static Message createIpUploadMessage(String mIpAddress) {
        Message message = createCommonMessageWithoutMessageContent(Message.MessageType.IP, Utils.getRealTimeStamp());
        message.ip = mIpAddress;
        return message;
    }

    /**
     * Keep-alive envelope without content; `parseJSON` also skips content for incoming PING.
     */
    public static Message createPingMessage() {
        return createCommonMessageWithoutMessageContent(MessageType.PING, Utils.getRealTimeStamp());
    }

    /**
     * The list is stored by reference, so later changes to it before serialization affect which
     * ids are sent.
     */
    public static Message createChatReadMessage(List<Message> readMessageList) {
        Message message = createCommonMessageWithoutMessageContent(MessageType.CHAT_READ, Utils.getRealTimeStamp());
        message.readMessageList = readMessageList;
        return message;
    }

    /**
     * Sent without content, as for incoming CHAT_READ_ALL, which `parseJSON` treats as carrying no
     * payload.
     */
    public static Message createChatReadAllMessage() {
        return createCommonMessageWithoutMessageContent(MessageType.CHAT_READ_ALL, Utils.getRealTimeStamp());
    }

    /**
     * The FAQ id is written as the bare "content" string.
     */
    public static Message createFaqTapMessage(String faqId) {
        Message message = createCommonMessageWithoutMessageContent(MessageType.FAQ_TAP, Utils.getRealTimeStamp());
        message.faqId = faqId;
        return message;
    }

    /**
     * PLAYER_RECHARGE_RECORD_REQUEST content carrying the self-service URL, with the provider
     * mapped as in the other appointed factories.
     */
    public static Message createRechargeRecordQueryMessage(String selfServiceUrl, String appointProvider) {
        OriginalMessageContent originalMessageContent =
                OriginalMessageContent.createMessageContentWithRechargeRecordQuery(selfServiceUrl);
        Message message = createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
        message.appointProvider = appointProvider;
        return message;
    }

    /**
     * PLAYER_RECHARGE_RECORD_FEEDBACK content wrapping one record, which `messageContent2JsonStr`
     * writes under "feedbackRechargeRecord".
     */
    public static Message createFeedbackRechargeRecordMessage(RechargeRecordBean.RecordsList feedRechargeRecord, String appointProvider) {
        OriginalMessageContent originalMessageContent = OriginalMessageContent.createMessageContentWithFeedbackRechargeRecord(feedRechargeRecord);
        Message message = createCommonMessage(Message.MessageType.CHAT, originalMessageContent);
        message.appointProvider = appointProvider;
        return message;
    }

    /**
     * Used for control envelopes: `messageContent` stays null, the id is a fresh random UUID, and
     * the time comes from the argument rather than from a content object.
     */
    private static Message createCommonMessageWithoutMessageContent(MessageType messageType, long timeStamp) {
        Message message = new Message();
        message.gameId = ConstantUtil.InitParams.gameId;
        message.messageType = messageType;
        message.messageSource = MessageSource.PLAYER;
        message.contentType = MessageContentType.CHAT_MESSAGE;
        message.messageId = String.valueOf(UUID.randomUUID());
        message.timestamp = timeStamp;
        message.sendStatus = MessageSendStatus.NONE;

        return message;
    }

    /**
     * Copies game id, id and timestamp from the content, so the envelope and its payload always
     * share the same message id and time.
     */
    private static Message createCommonMessage(MessageType messageType, OriginalMessageContent originalMessageContent) {
        Message message = new Message();
        message.gameId = originalMessageContent.getGameId();
        message.messageType = messageType;
        message.messageSource = MessageSource.PLAYER;
        message.contentType = originalMessageContent.getMessageType();
        message.messageContent = originalMessageContent;
        message.messageId = originalMessageContent.getMessageId();
        message.timestamp = originalMessageContent.getTimestamp();
        message.sendStatus = MessageSendStatus.NONE;

        return message;
    }

    /**
     * Reads the snake_case envelope, then branches on type to fill content, history, receipts or
     * work-order info; the common fields are read last. A `JSONException` at any point stops the
     * remaining assignments, so the returned message may be only partly filled.
     */
    public static Message parseJSON(String jsonStr) {
        Message message = new Message();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            message.gameId = jsonObject.optString("game_id");
            message.messageType = parse2MessageType(jsonObject.optString("type"));
            message.messageSource = parse2MessageSource(jsonObject.optString("source"));
            message.contentType = parse2MessageContentType(jsonObject.optString("content_type"));
            // A FEEDBACK envelope carries a receipt, not a chat payload, so `messageContent` stays
            // null.
            if (message.getMessageType() == MessageType.FEEDBACK) {
                message.messageReceiptBean = MessageReceiptBean.parseJSON(jsonObject.optString("content"));
                // Here a SYSTEM source is rewritten to EXTRA; the generic branch below rewrites a
                // PLAYER source instead.
                if ((message.contentType == MessageContentType.FORM
                        || message.contentType == MessageContentType.RATING_SCORE
                        || message.contentType == MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD)
                        && message.messageSource == MessageSource.SYSTEM) {
                    message.messageSource = MessageSource.EXTRA;
                }
            } else {
                // Each history record is a complete envelope, so it goes through this same method
                // recursively.
                if (message.messageType == MessageType.CHAT_RECORD) {
                    List<Message> tempHistoryMessageList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("chat_records");
                    // A missing "chat_records" array leaves an empty list rather than null.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                            Message tempMessage = parseJSON(tempJsonObject.toString());
                            tempHistoryMessageList.add(tempMessage);
                        }
                    }
                    message.historyMessageList = tempHistoryMessageList;
                } else if (message.messageType == MessageType.CHAT_READ
                        || message.messageType == MessageType.CHAT_READ_ALL
                        || message.messageType == MessageType.PING) {
                    //These types carry no content to parse
                } else if (message.messageType == MessageType.STATUS) {
                    // An error reply is detected by substring, not by parsing. For example,
                    // content {"error_code":3} gives a parsed receipt, while any content without
                    // either key gives a success receipt with code 0 plus `WorkOrderInfo` parsed
                    // from the same text.
                    String contentStr = jsonObject.optString("content");
                    if (contentStr.contains("error_msg") || contentStr.contains("error_code")) {
                        message.messageReceiptBean = MessageReceiptBean.parseJSON(jsonObject.optString("content"));
                    } else {
                        MessageReceiptBean messageReceiptBean = new MessageReceiptBean();
                        messageReceiptBean.setSuccess(true);
                        messageReceiptBean.setErrCode(0);
                        messageReceiptBean.setErrorMsg("");
                        message.messageReceiptBean = messageReceiptBean;
                        message.workOrderInfo = WorkOrderInfo.parseJSON(jsonObject.optString("content"));
                    }
                } else if (message.messageType == MessageType.RATING_REQUEST) {
                    // Same substring test as STATUS; on success the whole content string, not a
                    // parsed field, becomes `ratingMessageId`.
                    String contentStr = jsonObject.optString("content");
                    if (contentStr.contains("error_msg") || contentStr.contains("error_code")) {
                        message.messageReceiptBean = MessageReceiptBean.parseJSON(jsonObject.optString("content"));
                    } else {
                        MessageReceiptBean messageReceiptBean = new MessageReceiptBean();
                        messageReceiptBean.setSuccess(true);
                        messageReceiptBean.setErrCode(0);
                        messageReceiptBean.setErrorMsg("");
                        message.messageReceiptBean = messageReceiptBean;
                        message.ratingMessageId = contentStr;
                    }
                } else {
                    // Reached for CHAT, CHAT_WITHDRAW and unknown types, which parse to CHAT.
                    // Player-sent form, rating and log-upload items are moved to EXTRA.
                    if ((message.contentType == MessageContentType.FORM
                            || message.contentType == MessageContentType.RATING_SCORE
                            || message.contentType == MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD)
                            && message.messageSource == MessageSource.PLAYER) {
                        message.messageSource = MessageSource.EXTRA;
                    }
                    // The content value is a JSON string; an empty one yields an
                    // `OriginalMessageContent` whose fields, including its type, are all null or
                    // 0.
                    message.messageContent = OriginalMessageContent.parseJSON(jsonObject.optString("content"));
                }
            }
            // This runs after every branch. If the content contains "error_msg" but is not an
            // object text, the `JSONException` skips the id, time and flag assignments that
            // follow.
            if (jsonObject.optString("content").contains("error_msg")) {
                JSONObject contentJson = new JSONObject(jsonObject.optString("content"));
                message.setMsg(contentJson.optString("error_msg", ""));
            }
            // Common fields are read with `opt` defaults, so missing keys give "", 0 or false
            // rather than errors.
            message.messageId = jsonObject.optString("message_id");
            message.characterId = jsonObject.optString("character_id");
            message.timestamp = jsonObject.optLong("timestamp");
            message.messageIdWithForm = jsonObject.optString("form_id");
            message.isFormCommitted = jsonObject.optBoolean("is_committed");
            message.isRead = jsonObject.optBoolean("is_read");
        } catch (JSONException e) {
            ErrorUtils.printExceptionInfo(e);
        }

        return message;
    }

    /**
     * Matching is exact and case-sensitive on lowercase names. Unknown or empty values fall back
     * to CHAT, and so do "create_workorder", "ip" and "faq_tap", which have no case here.
     */
    private static MessageType parse2MessageType(String stringType) {
        MessageType messageType;
        switch (stringType) {
            case "chat":
                messageType = MessageType.CHAT;
                break;
            case "chat_record":
                messageType = MessageType.CHAT_RECORD;
                break;
            case "chat_read":
                messageType = MessageType.CHAT_READ;
                break;
            case "chat_read_all":
                messageType = MessageType.CHAT_READ_ALL;
                break;
            case "ping":
                messageType = MessageType.PING;
                break;
            case "feedback":
                messageType = MessageType.FEEDBACK;
                break;
            case "chat_withdraw":
                messageType = MessageType.CHAT_WITHDRAW;
                break;
            case "status":
                messageType = MessageType.STATUS;
                break;
            case "rating_request":
                messageType = MessageType.RATING_REQUEST;
                break;
            default:
                messageType = MessageType.CHAT;
        }
        return messageType;
    }

    /**
     * Uppercase exact match; anything else, including "EXTRA" or lowercase "system", becomes
     * PLAYER, so EXTRA is only ever set by the rewrites in `parseJSON`.
     */
    private static MessageSource parse2MessageSource(String stringSource) {
        MessageSource messageSource;
        switch (stringSource) {
            case "PLAYER":
                messageSource = MessageSource.PLAYER;
                break;
            case "CUSTOMER":
                messageSource = MessageSource.CUSTOMER;
                break;
            case "SYSTEM":
                messageSource = MessageSource.SYSTEM;
                break;
            case "AI":
                messageSource = MessageSource.AI;
                break;
            default:
                messageSource = MessageSource.PLAYER;
        }
        return messageSource;
    }

    /**
     * Shared by the envelope "content_type" and the content "messageType" keys; PLAYER_ISSUE has
     * no case, so it parses back as CHAT_MESSAGE.
     */
    private static MessageContentType parse2MessageContentType(String stringContentType) {
        MessageContentType messageContentType;
        switch (stringContentType) {
            case "CHAT_MESSAGE":
                messageContentType = MessageContentType.CHAT_MESSAGE;
                break;
            case "PIC":
                messageContentType = MessageContentType.PIC;
                break;
            case "VIDEO":
                messageContentType = MessageContentType.VIDEO;
                break;
            case "RATING_SCORE":
                messageContentType = MessageContentType.RATING_SCORE;
                break;
            case "RATING_REQUEST":
                messageContentType = MessageContentType.RATING_REQUEST;
                break;
            case "FORM":
                messageContentType = MessageContentType.FORM;
                break;
            case "FORM_REQUEST":
                messageContentType = MessageContentType.FORM_REQUEST;
                break;
            case "CLIENT_APP_LOG_REQUEST":
                messageContentType = MessageContentType.CLIENT_APP_LOG_REQUEST;
                break;
            case "CLIENT_TYPE_LOG_FILE_UPLOAD":
                messageContentType = MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD;
                break;
            case "PLAYER_RECHARGE_RECORD_REQUEST":
                messageContentType = MessageContentType.PLAYER_RECHARGE_RECORD_REQUEST;
                break;
            case "PLAYER_RECHARGE_RECORD_RESULT":
                messageContentType = MessageContentType.PLAYER_RECHARGE_RECORD_RESULT;
                break;
            case "PLAYER_RECHARGE_RECORD_FEEDBACK":
                messageContentType = MessageContentType.PLAYER_RECHARGE_RECORD_FEEDBACK;
                break;
            default:
                messageContentType = MessageContentType.CHAT_MESSAGE;
        }
        return messageContentType;
    }

    /**
     * The type is the enum name lowercased with `Locale.US`, e.g. CHAT_READ_ALL gives
     * "chat_read_all", which `parse2MessageType` reads back. Source and content type are sent as
     * plain enum names. Any exception, including a null field, makes the whole result an empty
     * string.
     */
    public static String message2JsonStr(Message message) {
        String messageStr;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("game_id", message.getGameId());
            jsonObject.put("type", message.getMessageType().toString().toLowerCase(Locale.US));
            jsonObject.put("source", message.getMessageSource().toString());
            jsonObject.put("content_type", message.getContentType().toString());
            // The history query payload is built from the message timestamp alone.
            if (message.getMessageType() == MessageType.CHAT_RECORD) {
                jsonObject.put("content", HistoryMessageBean.createHistoryMessageStr(message.getTimestamp()));
            } else if (message.getMessageType() == MessageType.CHAT) {
                // The payload is itself a JSON string nested inside the envelope, not a nested
                // object.
                jsonObject.put("content", OriginalMessageContent.messageContent2JsonStr(message.getMessageContent()));
            } else if (message.getMessageType() == MessageType.CHAT_READ) {
                // Only ids are sent. For example, two read messages with ids a and b give content
                // {"messageIds":["a","b"]} as a string.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < message.getReadMessageList().size(); i++) {
                    jsonArray.put(message.getReadMessageList().get(i).getMessageId());
                }
                JSONObject messageIdListJsonObject = new JSONObject();
                messageIdListJsonObject.put("messageIds", jsonArray);
                jsonObject.put("content", messageIdListJsonObject.toString());
            } else if (message.getMessageType() == MessageType.FEEDBACK) {
                // The acknowledgement body is fixed to success with code 0, whatever the message
                // holds, and is put as an object rather than a string.
                JSONObject feedbackJsonObject = new JSONObject();
                feedbackJsonObject.put("success", true);
                feedbackJsonObject.put("error_code", 0);
                feedbackJsonObject.put("error_msg", "");
                jsonObject.put("content", feedbackJsonObject);
            } else if (message.getMessageType() == MessageType.IP) {
                jsonObject.put("content", message.ip);
            } else if (message.getMessageType() == MessageType.FAQ_TAP) {
                jsonObject.put("content", message.faqId);
            }
            // With `org.json`, putting a null value removes the key, so envelopes without a form
            // id carry no "form_id" key.
            jsonObject.put("message_id", message.getMessageId());
            jsonObject.put("timestamp", message.getTimestamp());
            jsonObject.put("form_id", message.getMessageIdWithForm());
            jsonObject.put("is_committed", message.isFormCommitted());
            String appointProviderResult;
            // Maps the local provider string to the wire value: "ai" to "AI", "human" to
            // "CUSTOMER", and "none" or any other value to "".
            switch (message.getAppointProvider()) {
                case "ai":
                    appointProviderResult = "AI";
                    break;
                case "human":
                    appointProviderResult = "CUSTOMER";
                    break;
                case "none":
                default:
                    appointProviderResult = "";
                    break;
            }
            jsonObject.put("appoint_provider", appointProviderResult);

            messageStr = jsonObject.toString();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            messageStr = "";
        }

        return messageStr;
    }

    public String getAppointProvider() {
        return appointProvider;
    }

    public String getCharacterId() {
        return characterId;
    }

    public MessageContentType getContentType() {
        return contentType;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Null unless this message was parsed from a CHAT_RECORD envelope.
     */
    public List<Message> getHistoryMessageList() {
        return historyMessageList;
    }

    public OriginalMessageContent getMessageContent() {
        return messageContent;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageIdWithForm() {
        return messageIdWithForm;
    }

    /**
     * May be a parsed reply or a locally built success receipt; it is null for messages created by
     * the factories.
     */
    public MessageReceiptBean getMessageReceiptBean() {
        return messageReceiptBean;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getRatingMessageId() {
        return ratingMessageId;
    }

    public List<Message> getReadMessageList() {
        return readMessageList;
    }

    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Non-null only after parsing a STATUS envelope whose content has no error keys.
     */
    public WorkOrderInfo getWorkOrderInfo() {
        return workOrderInfo;
    }

    public boolean isFormCommitted() {
        return isFormCommitted;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * Held only in memory; neither `parseJSON` nor `message2JsonStr` reads or writes it.
     */
    private boolean isTimestampShown;

    public boolean isTimestampShown() {
        return isTimestampShown;
    }

    public void setFormCommitted(boolean formCommitted) {
        isFormCommitted = formCommitted;
    }

    public void setMessageReceiptBean(MessageReceiptBean messageReceiptBean) {
        this.messageReceiptBean = messageReceiptBean;
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setTimestampShown(boolean timestampShown) {
        isTimestampShown = timestampShown;
    }

    /**
     * These states are not serialized; every factory starts at NONE.
     */
    public enum MessageSendStatus {
        NONE, SENDING, FAILED, SENT
    }

    /**
     * This is used to indicate which type of message item will be shown.
     */
    public enum MessageType {
        /**
         * `message2JsonStr` sends these names lowercased; `parse2MessageType` recognises every one
         * except CREATE_WORKORDER, IP and FAQ_TAP, which it reads as CHAT.
         */
        CHAT, CHAT_RECORD, CHAT_READ, CHAT_READ_ALL, PING, FEEDBACK, CHAT_WITHDRAW, CREATE_WORKORDER,
        IP, FAQ_TAP, STATUS, RATING_REQUEST
    }

    /**
     * The origin of a message.
     */
    public enum MessageSource {
        /**
         * Sent by name unchanged; `parse2MessageSource` maps the first four and reads any other
         * value, EXTRA included, as PLAYER.
         */
        PLAYER, CUSTOMER, SYSTEM, AI,
        EXTRA //Assigned when parsing form, rating score and log file upload messages
    }

    /**
     * The kind of content a message carries.
     */
    public enum MessageContentType {
        /**
         * `parse2MessageContentType` recognises every name here except PLAYER_ISSUE.
         */
        CHAT_MESSAGE, PIC, VIDEO, RATING_SCORE, RATING_REQUEST,
        FORM, FORM_REQUEST, CLIENT_APP_LOG_REQUEST, CLIENT_TYPE_LOG_FILE_UPLOAD,
        PLAYER_RECHARGE_RECORD_REQUEST, PLAYER_RECHARGE_RECORD_RESULT, PLAYER_RECHARGE_RECORD_FEEDBACK,
        PLAYER_ISSUE
    }

    /**
     * The class is only for MessageType of chat_message, it displayed as a content variable in JsonObject
     */
    public static class OriginalMessageContent {
        /**
         * After parsing, RATING_REQUEST and CLIENT_APP_LOG_REQUEST items hold fixed marker strings
         * here instead of the received text.
         */
        private String content;
        private MessageContentType messageType;
        private MessageSource sender;
        private String gameId;
        /**
         * "device" when the static account token is empty, otherwise "character".
         */
        private String accountType;
        /**
         * Filled at creation only for device accounts; for character accounts it stays null and is
         * left out of the JSON.
         */
        private String udid;
        /**
         * Set to "" for character accounts at creation; it is written and read under the key
         * "charateId", so both sides must use that exact spelling.
         */
        private String characterId;
        private String inGameLanguage;
        private long timestamp;
        private String messageId;
        private String avatarUrl;
        /**
         * Written by `messageContent2JsonStr` but not read back by `parseJSON`.
         */
        private String extInfo;

        private List<Files> files;
        private FormDetail formDetail;
        private Rating rating;
        /**
         * Written under "selfServiceUrl" but not read back by `parseJSON`.
         */
        private String selfServiceUrl;
        /**
         * Parsed from "rechargeRecordsResult" but never written by `messageContent2JsonStr`.
         */
        private RechargeRecordBean rechargeRecordBean;
        /**
         * Both written and parsed under the key "feedbackRechargeRecord".
         */
        private RechargeRecordBean.RecordsList feedRechargeRecord;

        public OriginalMessageContent() {
        }

        public static OriginalMessageContent createMessageContentWithText(String content) {
            OriginalMessageContent originalMessageContent = createCommonMessageContent(MessageContentType.CHAT_MESSAGE);
            originalMessageContent.content = content;
            return originalMessageContent;
        }

        /**
         * Only the issue factory sets `extInfo`, the only content field that `parseJSON` never
         * restores.
         */
        public static OriginalMessageContent createMessageContentWithIssue(String content, String extInfo) {
            OriginalMessageContent originalMessageContent = createCommonMessageContent(MessageContentType.PLAYER_ISSUE);
            originalMessageContent.content = content;
            originalMessageContent.extInfo = extInfo;
            return originalMessageContent;
        }

        /**
         * The image goes into a single Files entry. The content text stays null.
         */
        public static OriginalMessageContent createMessageContentWitImage(String name, String fileSize, String localUrl,
                                                                          String thumbnailUrl, String url,
                                                                          String thumbnailUrlCn, String urlCn) {
            OriginalMessageContent originalMessageContent = createCommonMessageContent(MessageContentType.PIC);
            List<Files> tempFiles = new ArrayList<>();
            // `files2Json` does not write `localUrl` or `fileSize`, so these stay on the device;
            // only the name, URLs and type are sent.
            tempFiles.add(new Files(name, fileSize, localUrl, thumbnailUrl, url, thumbnailUrlCn, urlCn));
            originalMessageContent.files = tempFiles;
            return originalMessageContent;
        }

        public static OriginalMessageContent createMessageContentWithVideo(String name, String content, String localUrl,
                                                                           String thumbnailUrl, String url,
                                                                           String thumbnailUrlCn, String urlCn) {
            OriginalMessageContent originalMessageContent = createCommonMessageContent(MessageContentType.VIDEO);
            originalMessageContent.content = content;

            List<Files> tempFiles = new ArrayList<>();
            // The second `Files` argument is the file-size slot, so this entry's `fileSize` equals
            // the video content text.
            tempFiles.add(new Files(name, content, localUrl, thumbnailUrl, url, thumbnailUrlCn, urlCn));
            originalMessageContent.files = tempFiles;

            return originalMessageContent;
        }

        public static OriginalMessageContent createMessageContentWithFile(String name, String fileSize, String localUrl,
                                                                          String type) {
            OriginalMessageContent originalMessageContent =
                    createCommonMessageContent(MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD);
            List<Files> tempFiles = new ArrayList<>();
            // The local path fills all four URL slots, so the serialized URLs are that path until
            // they are replaced through the setters.
            Files file = new Files(name, fileSize, localUrl, localUrl, localUrl, localUrl, localUrl);
            // A null type becomes "" so that the file always has a non-null type.
            if (type == null) {
                type = "";
            }
            file.setType(type);
            tempFiles.add(file);
            originalMessageContent.files = tempFiles;

            return originalMessageContent;
        }

        public static OriginalMessageContent createMessageContentWithRating(String style, int[] ratingTagId,

                                                                            String ratingContent, int ratingScore) {
            OriginalMessageContent originalMessageContent =
                    createCommonMessageContent(MessageContentType.RATING_SCORE);
            // The tag array is kept by reference inside the `Rating`, so changes made to it later
            // by the caller show up when it is serialized.
            originalMessageContent.rating = new Rating(style, ratingTagId, ratingContent, ratingScore);

            return originalMessageContent;
        }

        public static OriginalMessageContent createMessageContentWithFormDetail(String formId, String title,
                                                                                String formShowId, String language,
                                                                                String formReplyContent,
                                                                                String selfServiceProvider) {
            OriginalMessageContent originalMessageContent =
                    createCommonMessageContent(MessageContentType.FORM);
            // Here the last argument is named `selfServiceProvider`; the envelope factory passes
            // its `appointProvider` into it.
            originalMessageContent.formDetail = new FormDetail(formId, title, formShowId, language, formReplyContent,
                    selfServiceProvider);

            return originalMessageContent;
        }

        public static OriginalMessageContent createMessageContentWithRechargeRecordQuery(String selfServiceUrl) {
            OriginalMessageContent originalMessageContent =
                    createCommonMessageContent(MessageContentType.PLAYER_RECHARGE_RECORD_REQUEST);
            originalMessageContent.selfServiceUrl = selfServiceUrl;
            return originalMessageContent;
        }

        public static OriginalMessageContent createMessageContentWithFeedbackRechargeRecord(
                RechargeRecordBean.RecordsList feedRechargeRecord) {
            OriginalMessageContent originalMessageContent =
                    createCommonMessageContent(MessageContentType.PLAYER_RECHARGE_RECORD_FEEDBACK);
            originalMessageContent.feedRechargeRecord = feedRechargeRecord;
            return originalMessageContent;
        }

        /**
         * Reads shared static state, so results depend on what `ConstantUtil.InitParams` holds at
         * call time. An empty or null token gives a device account with the udid, otherwise a
         * character account with an empty character id. Each call draws a new random UUID and the
         * current time from `Utils.getRealTimeStamp`.
         */
        private static OriginalMessageContent createCommonMessageContent(MessageContentType messageType) {
            OriginalMessageContent originalMessageContent = new OriginalMessageContent();
            originalMessageContent.messageType = messageType;
            originalMessageContent.sender = MessageSource.PLAYER;
            originalMessageContent.gameId = ConstantUtil.InitParams.gameId;
            originalMessageContent.accountType = TextUtils.isEmpty(ConstantUtil.InitParams.accountToken) ? "device" : "character";
            if (TextUtils.isEmpty(ConstantUtil.InitParams.accountToken)) {
                originalMessageContent.udid = ConstantUtil.InitParams.udid;
            } else {
                originalMessageContent.characterId = "";
            }

            originalMessageContent.inGameLanguage = ConstantUtil.InitParams.gameLanguage;
            originalMessageContent.timestamp = Utils.getRealTimeStamp();
            originalMessageContent.messageId = String.valueOf(UUID.randomUUID());

            return originalMessageContent;
        }

        /**
         * A null or empty string returns a blank object early; its `messageType` is then null, not
         * CHAT_MESSAGE. Any exception is logged and the partly filled object is still returned.
         */
        public static OriginalMessageContent parseJSON(String jsonStr) {
            OriginalMessageContent originalMessageContent = new OriginalMessageContent();
            try {
                if (TextUtils.isEmpty(jsonStr)) {
                    return originalMessageContent;
                }
                JSONObject jsonObject = new JSONObject(jsonStr);
                originalMessageContent.content = jsonObject.optString("content");
                originalMessageContent.messageType = parse2MessageContentType(jsonObject.optString("messageType"));
                // Content received for these two request types is replaced with a fixed marker
                // string.
                if (originalMessageContent.messageType == MessageContentType.RATING_REQUEST) {
                    originalMessageContent.content = "go_to_evaluate";
                } else if (originalMessageContent.messageType == MessageContentType.CLIENT_APP_LOG_REQUEST) {
                    originalMessageContent.content = "go_to_upload_client_log";
                }
                originalMessageContent.sender = parse2MessageSource(jsonObject.optString("sender"));
                originalMessageContent.gameId = jsonObject.optString("gameId");
                originalMessageContent.accountType = jsonObject.optString("accountType");
                originalMessageContent.udid = jsonObject.optString("udid");
                // Reads the same "charateId" spelling that `messageContent2JsonStr` writes.
                originalMessageContent.characterId = jsonObject.optString("charateId");
                originalMessageContent.inGameLanguage = jsonObject.optString("inGameLanguage");
                originalMessageContent.timestamp = jsonObject.optLong("timestamp");
                originalMessageContent.messageId = jsonObject.optString("messageId");

                // Absent nested objects leave `formDetail`, `rating` and `files` null rather than
                // empty.
                JSONObject formDetailJsonObject = jsonObject.optJSONObject("formDetail");
                if (formDetailJsonObject != null) {
                    originalMessageContent.formDetail = FormDetail.parseJSON(formDetailJsonObject);
                }

                JSONObject ratingJsonObject = jsonObject.optJSONObject("rating");
                if (ratingJsonObject != null) {
                    originalMessageContent.rating = Rating.parseJSON(ratingJsonObject);
                }

                // Entries that are not JSON objects are skipped by `Files.parseJSON`.
                JSONArray filesJsonArray = jsonObject.optJSONArray("files");
                if (filesJsonArray != null) {
                    originalMessageContent.files = Files.parseJSON(filesJsonArray);
                }
                JSONObject rechargeRecordsJsonObject = jsonObject.optJSONObject("rechargeRecordsResult");
                // Called whether or not the key exists; a missing key passes null to the parser.
                originalMessageContent.rechargeRecordBean = RechargeRecordBean.parse(rechargeRecordsJsonObject);
                JSONObject feedRechargeRecordsJsonObject = jsonObject.optJSONObject("feedbackRechargeRecord");
                originalMessageContent.feedRechargeRecord = RechargeRecordBean.RecordsList.parse(feedRechargeRecordsJsonObject);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }

            return originalMessageContent;
        }

        /**
         * Null-valued fields are dropped by `org.json` `put`; a null argument throws inside the
         * try and yields "". `sender` is put as the enum object rather than its name string.
         */
        public static String messageContent2JsonStr(OriginalMessageContent originalMessageContent) {
            String messageContentStr;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("content", originalMessageContent.getContent());
                jsonObject.put("messageType", originalMessageContent.getMessageType().toString());
                jsonObject.put("sender", originalMessageContent.getSender());
                jsonObject.put("gameId", originalMessageContent.getGameId());
                jsonObject.put("accountType", originalMessageContent.getAccountType());
                jsonObject.put("udid", originalMessageContent.getUdid());
                jsonObject.put("charateId", originalMessageContent.getCharacterId());
                jsonObject.put("inGameLanguage", originalMessageContent.getInGameLanguage());
                jsonObject.put("timestamp", originalMessageContent.getTimestamp());
                jsonObject.put("messageId", originalMessageContent.getMessageId());
                jsonObject.put("extInfo", originalMessageContent.getExtInfo());

                if (originalMessageContent.getFormDetail() != null) {
                    jsonObject.put("formDetail", FormDetail.formDetail2Json(originalMessageContent.getFormDetail()));
                }

                if (originalMessageContent.getRating() != null) {
                    jsonObject.put("rating", Rating.rating2Json(originalMessageContent.getRating()));
                }

                List<Files> filesList = originalMessageContent.getFiles();
                // The "files" key is written only for a non-empty list; an empty or null list
                // omits it.
                if (filesList != null && filesList.size() > 0) {
                    JSONArray filesJsonArray = new JSONArray();
                    for (int i = 0; i < filesList.size(); i++) {
                        filesJsonArray.put(Files.files2Json(filesList.get(i)));
                    }
                    jsonObject.put("files", filesJsonArray);
                }
                jsonObject.put("selfServiceUrl", originalMessageContent.getSelfServiceUrl());
                jsonObject.put("feedbackRechargeRecord",
                        RechargeRecordBean.RecordsList.records2Json(originalMessageContent.getFeedRechargeRecord()));
                messageContentStr = jsonObject.toString();
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                messageContentStr = "";
            }

            return messageContentStr;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getCharacterId() {
            return characterId;
        }

        public String getContent() {
            return content;
        }

        public String getExtInfo() {
            return extInfo;
        }

        public RechargeRecordBean.RecordsList getFeedRechargeRecord() {
            return feedRechargeRecord;
        }

        public List<Files> getFiles() {
            return files;
        }

        public FormDetail getFormDetail() {
            return formDetail;
        }

        public String getGameId() {
            return gameId;
        }

        public String getInGameLanguage() {
            return inGameLanguage;
        }

        public String getMessageId() {
            return messageId;
        }

        public MessageContentType getMessageType() {
            return messageType;
        }

        public Rating getRating() {
            return rating;
        }

        public RechargeRecordBean getRechargeRecordBean() {
            return rechargeRecordBean;
        }

        public String getSelfServiceUrl() {
            return selfServiceUrl;
        }

        public MessageSource getSender() {
            return sender;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getUdid() {
            return udid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExtInfo(String extInfo) {
            this.extInfo = extInfo;
        }

        /**
         * This class is the property existed in chat_message
         */
        public static class Rating {
            private final String style;
            private final int[] ratingTagId;
            private final String ratingContent;
            private final int ratingScore;

            public Rating(String style, int[] ratingTagId, String ratingContent, int ratingScore) {
                this.style = style;
                this.ratingTagId = ratingTagId;
                this.ratingContent = ratingContent;
                this.ratingScore = ratingScore;
            }

            /**
             * The tag ids are read from an array, as rating2Json writes them; a single tag id is
             * wrapped in a one-element array. Missing fields give "" or 0.
             */
            public static Rating parseJSON(JSONObject jsonObject) {
                JSONArray tagsJsonArray = jsonObject.optJSONArray("ratingTagId");
                // The array length follows the input. For example, [3,7] gives {3,7}, a scalar 5
                // gives {5}, and a missing key gives {0}.
                int[] ratingTagId = new int[tagsJsonArray != null ? tagsJsonArray.length() : 1];
                for (int i = 0; i < ratingTagId.length; i++) {
                    ratingTagId[i] = tagsJsonArray != null ? tagsJsonArray.optInt(i) : jsonObject.optInt("ratingTagId");
                }
                return new Rating(jsonObject.optString("style"), ratingTagId,
                        jsonObject.optString("ratingContent"), jsonObject.optInt("ratingScore"));
            }

            /**
             * A null rating returns null, which `put` treats as removing the key; a null tag array
             * throws inside the try and also returns null.
             */
            public static JSONObject rating2Json(Rating rating) {
                JSONObject jsonObject;

                if (rating == null) {
                    return null;
                }

                try {
                    jsonObject = new JSONObject();
                    JSONArray tagsJsonArray = new JSONArray();
                    for (int i = 0; i < rating.getRatingTagId().length; i++) {
                        tagsJsonArray.put(rating.getRatingTagId()[i]);
                    }

                    jsonObject.put("style", rating.getStyle());
                    jsonObject.put("ratingTagId", tagsJsonArray);
                    jsonObject.put("ratingContent", rating.getRatingContent());
                    jsonObject.put("ratingScore", rating.getRatingScore());

                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                    return null;
                }
                return jsonObject;
            }

            public String getRatingContent() {
                return ratingContent;
            }

            public int getRatingScore() {
                return ratingScore;
            }

            public int[] getRatingTagId() {
                return ratingTagId;
            }

            public String getStyle() {
                return style;
            }
        }

        /**
         * This class is the property existed in chat_message
         */
        public static class Files {
            private String name;
            private String fileSize;
            private String localUrl;
            private String thumbnailUrl;
            private String url;
            private String thumbnailUrlCn;
            private String urlCn;
            private String type;

            public Files(String name, String fileSize, String localUrl, String thumbnailUrl, String url,
                         String thumbnailUrlCn, String urlCn) {
                this.name = name;
                this.fileSize = fileSize;
                this.localUrl = localUrl;
                this.thumbnailUrl = thumbnailUrl;
                this.url = url;
                this.thumbnailUrlCn = thumbnailUrlCn;
                this.urlCn = urlCn;
            }

            /**
             * Non-object entries are skipped. Size and local path are not on the wire, so they are
             * set to "". For example, [{"name":"a"},3] gives one entry named a.
             */
            public static List<Files> parseJSON(JSONArray jsonArray) {
                List<Files> filesList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        Files files = new Files(jsonObject.optString("name"), "", "",
                                jsonObject.optString("thumbnailUrl"), jsonObject.optString("url"),
                                jsonObject.optString("thumbnailUrlCn"), jsonObject.optString("urlCn"));
                        files.setType(jsonObject.optString("type"));
                        filesList.add(files);
                    }
                }

                return filesList;
            }

            /**
             * Returns null for a null argument or on error; a null type is sent as "", and null
             * URLs drop their keys.
             */
            public static JSONObject files2Json(Files files) {
                JSONObject jsonObject;
                String type;
                if (files == null) {
                    return null;
                }
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("name", files.getName());
                    jsonObject.put("thumbnailUrl", files.getThumbnailUrl());
                    jsonObject.put("url", files.getUrl());
                    jsonObject.put("thumbnailUrlCn", files.getThumbnailUrlCn());
                    jsonObject.put("urlCn", files.getUrlCn());
                    type = files.getType();
                    if (type == null) {
                        type = "";
                    }
                    jsonObject.put("type", type);
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                    return null;
                }

                return jsonObject;
            }

            public String getFileSize() {
                return fileSize;
            }

            public String getLocalUrl() {
                return localUrl;
            }

            public String getName() {
                return name;
            }

            public String getThumbnailUrl() {
                return thumbnailUrl;
            }

            public String getThumbnailUrlCn() {
                return thumbnailUrlCn;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public String getUrlCn() {
                return urlCn;
            }

            public void setFileSize(String fileSize) {
                this.fileSize = fileSize;
            }

            public void setLocalUrl(String localUrl) {
                this.localUrl = localUrl;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setThumbnailUrl(String thumbnailUrl) {
                this.thumbnailUrl = thumbnailUrl;
            }

            public void setThumbnailUrlCn(String thumbnailUrlCn) {
                this.thumbnailUrlCn = thumbnailUrlCn;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setUrlCn(String urlCn) {
                this.urlCn = urlCn;
            }
        }

        /**
         * This class is the property existed in chat_message
         */
        public static class FormDetail {
            private final String formId;
            private final String title;
            private final String formShowId;
            private final String language;
            private final String formReplyContent;
            private final String selfServiceProvider;

            public FormDetail(String formId, String title, String formShowId, String language, String formReplyContent,
                              String selfServiceProvider) {
                this.formId = formId;
                this.title = title;
                this.formShowId = formShowId;
                this.language = language;
                this.formReplyContent = formReplyContent;
                this.selfServiceProvider = selfServiceProvider;
            }

            /**
             * Missing keys become "" through `optString`, so a parsed form never holds null
             * fields.
             */
            public static FormDetail parseJSON(JSONObject jsonObject) {
                return new FormDetail(jsonObject.optString("formId"), jsonObject.optString("title"),
                        jsonObject.optString("formShowId"), jsonObject.optString("language"),
                        jsonObject.optString("formReplyContent"), jsonObject.optString("selfServiceProvider"));
            }

            /**
             * Returns null for a null form or on error, so the caller only writes "formDetail"
             * when one is present.
             */
            public static JSONObject formDetail2Json(FormDetail formDetail) {
                JSONObject jsonObject;
                if (formDetail == null) {
                    return null;
                }
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("formId", formDetail.getFormId());
                    jsonObject.put("title", formDetail.getTitle());
                    jsonObject.put("formShowId", formDetail.getFormShowId());
                    jsonObject.put("language", formDetail.getLanguage());
                    jsonObject.put("formReplyContent", formDetail.getFormReplyContent());
                    jsonObject.put("selfServiceProvider", formDetail.getSelfServiceProvider());
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                    return null;
                }

                return jsonObject;
            }

            public String getFormId() {
                return formId;
            }

            public String getFormReplyContent() {
                return formReplyContent;
            }

            public String getFormShowId() {
                return formShowId;
            }

            public String getLanguage() {
                return language;
            }

            public String getSelfServiceProvider() {
                return selfServiceProvider;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
