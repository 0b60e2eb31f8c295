/*
 * Declares the Retrofit endpoint that fetches a payment channel's app id for one numeric id in the
 * path, with the channel as a query parameter, and emits the parsed body as a Flowable.
 */
package in.dormeno.app.thirdpay.net;

import in.dormeno.app.thirdpay.net.entity.response.wechat.WxAppInfo;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    //获取支付渠道的 app id
    @GET("{dormeno_id}/get_channel_app_id/")
    Flowable<WxAppInfo> getPayAppId(@Path("dormeno_id") int dormenoId,
                                                      @Query("channel") String channel
    );
}
