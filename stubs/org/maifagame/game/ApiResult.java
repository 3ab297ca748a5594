/*
 * Stand-in for the game engine's result constants that the Lua callbacks carry (host program).
 */
package org.maifagame.game;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResult {
    public static final String kResult = "result";
    public static final int successed = 0;
    private static final int failed = 1;
    private static final int cancelled = 2;
    public static final String json_successed = "{\"" + kResult + "\":" + successed + "}";
    public static final String json_failure = "{\"" + kResult + "\":" + failed + "}";
    public static final String json_cancel = "{\"" + kResult + "\":" + cancelled + "}";

    private ApiResult() {
    }

    /** A failure result with its message for the player. */
    public static String failure(String msg) {
        try {
            return new JSONObject().put(kResult, failed).put("msg", msg).toString();
        } catch (JSONException e) {
            return json_failure;
        }
    }
}
