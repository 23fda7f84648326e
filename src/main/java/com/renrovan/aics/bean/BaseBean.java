package com.renrovan.aics.bean;

/**
 * Base of the kit's beans; msg holds the error message a frame carried.
 */
public class BaseBean {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
