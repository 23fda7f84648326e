/*
 * Parses the records array of a recharge record answer into RecordsList entries, and writes one
 * entry back to JSON under the same four keys. parse on the outer object hands each array element
 * to RecordsList.parse and keeps the non-null ones; records2Json is the reverse step for a single
 * record. A null input gives null at each of the three entry points.
 */
package com.renrovan.aics.bean;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's recharge records that the service sends for a recharge record query.
 */
public class RechargeRecordBean {
    private List<RecordsList> records;

    public static RechargeRecordBean parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        RechargeRecordBean bean = new RechargeRecordBean();
        // The list exists before the array is read, so getRecords gives an empty list, never null,
        // once parse has returned a bean.
        bean.records = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("records");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and such elements
                // are dropped: [{...}, 5] keeps one record.
                RecordsList record = RecordsList.parse(jsonArray.optJSONObject(i));
                if (record != null) {
                    bean.records.add(record);
                }
            }
        }
        return bean;
    }

    public List<RecordsList> getRecords() {
        return records;
    }

    /**
     * One recharge: the order, the product and when it was paid.
     */
    public static class RecordsList {
        private String orderId;
        private String productName;
        private String amount;
        private long payTime;

        public static RecordsList parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            RecordsList record = new RecordsList();
            // Missing keys give empty strings and a missing payTime gives 0, since the opt getters
            // fall back instead of throwing.
            record.orderId = jsonObject.optString("orderId");
            record.productName = jsonObject.optString("productName");
            record.amount = jsonObject.optString("amount");
            record.payTime = jsonObject.optLong("payTime");
            return record;
        }

        public static JSONObject records2Json(RecordsList record) {
            if (record == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orderId", record.orderId);
                jsonObject.put("productName", record.productName);
                jsonObject.put("amount", record.amount);
                jsonObject.put("payTime", record.payTime);
            } catch (JSONException e) {
                ErrorUtils.printExceptionInfo(e);
                // A failed put gives null rather than a half-filled object.
                return null;
            }
            return jsonObject;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getProductName() {
            return productName;
        }

        public String getAmount() {
            return amount;
        }

        public long getPayTime() {
            return payTime;
        }
    }
}
