/*
 * Sends each account call as a Volley request and turns the answer into calls on a BaseCallback:
 * get and post call onStart, queue the request, and route the response through deliver or the
 * error listener. Calls that take a tag use the client's own lazily built queue; calls that take a
 * queue use the caller's, such as a screen's BaseActivity queue. Every call but loadEnvConfig
 * builds its URL from ConfigManager at call time, so the env config must be stored there first.
 */
package in.dormeno.core.net;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import in.dormeno.DormeNoApp;
import in.dormeno.common.net.request.AppJsonRequest;
import in.dormeno.common.net.request.AppStringRequest;
import in.dormeno.core.net.callback.BaseCallback;
import in.dormeno.core.net.callback.ConfigCallback;
import in.dormeno.core.net.callback.EnvConfigCallback;
import in.dormeno.core.net.callback.GameTokenCallback;
import in.dormeno.core.net.callback.LoginCallback;
import in.dormeno.core.net.callback.RegisterCallback;
import in.dormeno.core.net.callback.RegisterCodeCallback;
import in.dormeno.core.net.callback.StringCallback;
import in.dormeno.model.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account API. The env config comes from the API's fixed host; every other call goes to the
 * env config's quin_host. Each answer is {"code": 0, "data": ...}, or an error code with its "msg".
 */
public class ApiClient {

    private static final String API_HOST = "http://api.example/";
    /**
     * Timeout handed to every request, in milliseconds (10 s).
     */
    private static final int TIMEOUT_MS = 10000;

    private static ApiClient instance;

    /** Carries the calls that come with a request tag instead of a queue. */
    private RequestQueue requestQueue;

    /**
     * Synchronized so that concurrent first calls still share one client.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Built on the first tagged call from DormeNoApp's instance, so the Application's onCreate
     * must already have run.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DormeNoApp.getInstance());
        }
        return requestQueue;
    }

    /**
     * The only call with a fixed URL, so it can run before ConfigManager holds an env config.
     */
    public void loadEnvConfig(RequestQueue queue, EnvConfigCallback callback) {
        get(queue, API_HOST + "env_config/", callback);
    }

    public void loadAppConfig(RequestQueue queue, ConfigCallback callback) {
        get(queue, quinUrl("config/"), callback);
    }

    public void login(Object tag, String mobile, String password, LoginCallback callback) {
        // Tagged calls go on the client's own queue rather than a screen's, so stopping a screen's
        // queue in onDestroy does not halt them.
        post(getRequestQueue(), tag, "user/login/", params("mobile", mobile, "password", password), callback);
    }

    public void checkAcCode(Object tag, String acCode, GameTokenCallback callback) {
        post(getRequestQueue(), tag, "game/token/", params("ac_code", acCode), callback);
    }

    public void sendRegisterCode(RequestQueue queue, String mobile, RegisterCodeCallback callback) {
        // Calls made on a caller's queue carry a null tag.
        post(queue, null, "user/register_code/", params("mobile", mobile), callback);
    }

    public void registerByCode(RequestQueue queue, String mobile, String code, String password, RegisterCallback callback) {
        post(queue, null, "user/register/", params("mobile", mobile, "code", code, "password", password), callback);
    }

    public void sendResetCode(Object tag, String mobile, RegisterCodeCallback callback) {
        post(getRequestQueue(), tag, "user/reset_code/", params("mobile", mobile), callback);
    }

    public void resetPassword(Object tag, String mobile, String code, String password, StringCallback callback) {
        post(getRequestQueue(), tag, "user/reset_password/", params("mobile", mobile, "code", code, "password", password), callback);
    }

    private static String quinUrl(String path) {
        return ConfigManager.getInstance().getEnvConfig().getQuinHost() + path;
    }

    /**
     * Keys sit at even positions, each followed by its value: ("mobile", m, "password", p) gives
     * {"mobile": m, "password": p}; the count must be even.
     */
    private static JSONObject params(String... keysAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // put declares a checked JSONException, rethrown unchecked so callers don't have to
            // handle it.
            throw new IllegalArgumentException(e);
        }
        return params;
    }

    private <T> void get(RequestQueue queue, String url, final BaseCallback<T> callback) {
        // onStart runs on the caller's thread before the request is queued, so progress can be
        // shown before any answer.
        callback.onStart();
        queue.add(new AppStringRequest("", Request.Method.GET, TIMEOUT_MS, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                deliver(response, callback);
            }
        }, errorListener(callback)));
    }

    private <T> void post(RequestQueue queue, Object tag, String path, JSONObject params, final BaseCallback<T> callback) {
        callback.onStart();
        Request<JSONObject> request = new AppJsonRequest(params, "", Request.Method.POST, TIMEOUT_MS, quinUrl(path), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The parsed object is turned back into text so both paths share deliver's
                // fastjson parsing.
                deliver(response.toString(), callback);
            }
        }, errorListener(callback));
        request.setTag(tag);
        queue.add(request);
    }

    private static Response.ErrorListener errorListener(final BaseCallback<?> callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFinish();
                // The HTTP status when the server answered with an error, such as 500; -1 when no
                // response came, as on a timeout or no connection.
                callback.onError(error.networkResponse != null ? error.networkResponse.statusCode : -1, error.getMessage());
            }
        };
    }

    private static <T> void deliver(String body, BaseCallback<T> callback) {
        // Runs first, here and in the error listener, so every outcome ends the caller's progress
        // before the result arrives.
        callback.onFinish();
        com.alibaba.fastjson.JSONObject answer;
        try {
            // A body that is not a JSON object makes fastjson throw; it is reported as code -1
            // with the parser's message.
            answer = JSON.parseObject(body);
        } catch (RuntimeException e) {
            callback.onError(-1, e.getMessage());
            return;
        }
        // A body that parses to null is reported as -1 with an empty message.
        if (answer == null) {
            callback.onError(-1, "");
        } else if (answer.getIntValue("code") != 0) {
            callback.onError(answer.getIntValue("code"), answer.getString("msg"));
        } else {
            // data is written back to JSON and parsed into the callback's type: {"code": 0,
            // "data": {"token": "t"}} with a GameTokenCallback yields a GameToken whose token is
            // t.
            callback.onSuccess(JSON.parseObject(JSON.toJSONString(answer.get("data")), callback.getDataType()));
        }
    }
}
