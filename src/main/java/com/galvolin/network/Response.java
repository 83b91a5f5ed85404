package com.galvolin.network;

import org.json.JSONObject;

/**
 * Called by the network client with the result of a request.
 */
public abstract class Response {

    public abstract void onResponse(Result result);

    /**
     * code is the server's result code, or the client's own code when no answer was read; data is
     * the "data" object of the answer and may be null.
     */
    public static class Result {
        private int code;
        private JSONObject data;

        /**
         * Both values are fixed here. data may be null, so check it before reading fields.
         */
        public Result(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
