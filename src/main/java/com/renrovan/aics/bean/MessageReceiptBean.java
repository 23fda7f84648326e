/*
 * Reads a sent message's receipt from its JSON content into success, errCode and errorMsg, which
 * callers read through the getters or set directly; parseJSON leaves the msg inherited from
 * BaseBean unset.
 */
package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receipt of a sent message: success, error_code and error_msg.
 */
public class MessageReceiptBean extends BaseBean {
    private boolean success;
    private int errCode;
    private String errorMsg;

    /**
     * A content that is not JSON gives an empty failed receipt.
     */
    public static MessageReceiptBean parseJSON(String jsonStr) {
        MessageReceiptBean receipt = new MessageReceiptBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            receipt.success = jsonObject.optBoolean("success");
            // optInt gives 0 when error_code is absent or not numeric, so 0 is also what a receipt
            // without a code shows.
            receipt.errCode = jsonObject.optInt("error_code");
            // optString gives an empty string for a missing error_msg; errorMsg stays null only
            // when parsing failed.
            receipt.errorMsg = jsonObject.optString("error_msg");
        } catch (JSONException e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return receipt;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
