/*
 * Passes each OkHttp call on to the rest of the chain unchanged and returns whatever response
 * comes back.
 */
package in.dormeno.app.thirdpay.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * PayApi's interceptor: hands each request on as it is.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
