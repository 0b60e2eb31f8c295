/*
 * Volley string request whose headers gain a Cookie entry; withCookies is also what
 * BaseJsonRequest uses, so both kinds build headers the same way.
 */
package in.dormeno.common.net.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A string request; the cookies go out as a Cookie header and the timeout (ms) is the request's,
 * with no retry.
 */
public class BaseStringRequest extends StringRequest {

    private final String cookies;

    public BaseStringRequest(String cookies, int requestType, int timeout, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(requestType, url, listener, errorListener);
        this.cookies = cookies;
        // Zero retries means one attempt bounded by timeout ms, so the backoff multiplier never
        // comes into play.
        setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return withCookies(super.getHeaders(), cookies);
    }

    /** A request's headers, open to more, with the cookies as a Cookie header. */
    static Map<String, String> withCookies(Map<String, String> headers, String cookies) {
        // Copied because Volley's default headers map can't take new entries; the copy keeps every
        // header super gave.
        Map<String, String> all = new HashMap<>(headers);
        // Null or empty cookies add no header; "sid=1" becomes Cookie: sid=1.
        if (!TextUtils.isEmpty(cookies)) {
            all.put("Cookie", cookies);
        }
        return all;
    }
}
