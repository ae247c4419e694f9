package com.elrevia.mobads.plugin.pi.util.executor;

/**
 * Outcome of a call: data on success, a non-empty msg on failure, and a code (e.g. the HTTP
 * status) either way.
 */
public class Result<T> {

    private T data;
    private String msg;
    private int code;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * True when a message is set; data alone, or nothing at all, is not an error.
     */
    public boolean hasError() {
        return msg != null && !msg.isEmpty();
    }
}
