/*
 * Shares its header building with BaseStringRequest, so both request kinds carry cookies the same
 * way.
 */
package in.dormeno.common.net.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request whose params are its body; the cookies go out as a Cookie header and the timeout
 * (ms) is the request's, with no retry.
 */
public class BaseJsonRequest extends JsonObjectRequest {

    private final String cookies;

    public BaseJsonRequest(JSONObject params, String cookies, int requestType, int timeout, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(requestType, url, params, listener, errorListener);
        this.cookies = cookies;
        // Zero retries: with a timeout of 10000 the request fails after 10 s instead of trying
        // again.
        setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return BaseStringRequest.withCookies(super.getHeaders(), cookies);
    }
}
