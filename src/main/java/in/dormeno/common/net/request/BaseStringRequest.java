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
        setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (!TextUtils.isEmpty(cookies)) {
            headers.put("Cookie", cookies);
        }
        return headers;
    }
}
