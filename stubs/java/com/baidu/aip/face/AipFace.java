/*
 * Stand-in for the Baidu face client AipFace (com.baidu.aip.face, not served in this called form;
 * never a real service): it reaches no server, so every request answers with an error object
 * {"error_code":..., "error_msg":...} and nothing is ever verified.
 */
package com.baidu.aip.face;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AipFace {
    private static final int SERVICE_UNAVAILABLE = 1;

    public AipFace(String appId, String apiKey, String secretKey) {
    }

    /** No connection is made, so the timeout has nothing to bound. */
    public void setConnectionTimeoutInMillis(int timeout) {
    }

    /** No connection is made, so the timeout has nothing to bound. */
    public void setSocketTimeoutInMillis(int timeout) {
    }

    public JSONObject detect(String imagePath, HashMap<String, String> options) {
        return refuse();
    }

    public JSONObject match(List<String> imagePaths, HashMap<String, String> options) {
        return refuse();
    }

    private static JSONObject refuse() {
        Map<String, Object> error = new HashMap<>();
        error.put("error_code", SERVICE_UNAVAILABLE);
        error.put("error_msg", "face service not available");
        return new JSONObject(error);
    }
}
