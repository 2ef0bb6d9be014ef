package com.rensator.android.library.json;

/**
 * The error member of a JSON-RPC answer: code, message and the optional data the server adds
 * (for example the OTP details of a login that needs a second factor).
 */
public final class JsonRpcError extends Exception {

    public final int code;
    public final Object data;

    public JsonRpcError(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public Object getData() {
        return data;
    }
}
