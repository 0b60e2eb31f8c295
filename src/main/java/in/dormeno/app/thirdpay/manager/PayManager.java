/*
 * Runs Alipay and WeChat payments from one shared instance whose fields hold the registered WeChat
 * API, its app id and the last callback for each channel. For Alipay, payAlipay runs the blocking
 * PayTask on a new thread and sends the raw result map to a Handler as message 1. The Handler
 * wraps the map in PayResult and calls the stored Alipay callback. For WeChat, fetchWxAppId loads
 * the app id from PayApi and registers the IWXAPI, which payWx needs before it can build a PayReq
 * from a JSON order and send it. The WeChat outcome is not reported here; getWxCallback only
 * exposes the stored callback.
 */
package in.dormeno.app.thirdpay.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import in.dormeno.app.thirdpay.model.PayResult;
import in.dormeno.app.thirdpay.callback.BasePayCallBack;
import in.dormeno.app.thirdpay.net.PayApi;
import in.dormeno.app.thirdpay.net.entity.response.wechat.WxAppInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    private static PayManager instance;
    private IWXAPI wxApi;
    private String wxAppId;
    private BasePayCallBack alipayCallback;
    private BasePayCallBack wxCallback;
    int payState = 1;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }

        return instance;
    }

    public void payAlipay(final Activity activity, final String data, BasePayCallBack callback) {
        alipayCallback = callback;
        // payV2 blocks until the user leaves the Alipay flow, so it runs off the caller's thread,
        // and the result goes back through handler.
        Schedulers.newThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(data, true);

                Message msg = new Message();
                // Message code 1 is the only case handleMessage acts on.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

    }

    public void registerWxApp(Context context, String appId) {
        // The third argument of createWXAPI is the signature check flag, which is off here.
        wxApi = WXAPIFactory.createWXAPI(context, appId, false);
        wxApi.registerApp(appId);
    }

    public void fetchWxAppId(final Context context, int dormenoId) {
        // The request runs on an io thread and the reply is handled on the main thread. Only a
        // reply with code 0 stores the id and registers; an error is only printed, which leaves
        // wxApi unset.
        PayApi.getApiService().getPayAppId(dormenoId, "wx")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSubscriber<WxAppInfo>() {

            @Override
            public void onNext(WxAppInfo info) {
                handleWxAppInfo(info);
            }

            public void handleWxAppInfo(WxAppInfo info) {
                if (info.getCode() == 0) {
                    wxAppId = info.getChannelAppId();
                    registerWxApp(context, wxAppId);
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public boolean isWxAppInstalled() {
        // Returns false until registerWxApp has run, so before registration payWx only shows the
        // install toast.
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    public void payWx(final Context context, final String data, final BasePayCallBack callback) {
        // Stored even when WeChat is missing and nothing is sent.
        wxCallback = callback;
        if (isWxAppInstalled()) {
            Schedulers.newThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {

                    try {
                        // data must be a JSON object holding all seven keys read below. A missing
                        // key throws JSONException, which is handed to callback on the handler's
                        // thread.
                        JSONObject json = new JSONObject(data);

                        PayReq request = new PayReq();
                        request.appId = json.getString("appid");
                        request.partnerId = json.getString("partnerid");
                        request.prepayId = json.getString("prepayid");
                        request.nonceStr = json.getString("noncestr");
                        request.timeStamp = json.getString("timestamp");
                        request.packageValue = json.getString("package");
                        request.sign = json.getString("sign");
                        // sendReq only hands the request to WeChat, and success is never reported
                        // to callback from this method.
                        wxApi.sendReq(request);

                    } catch (final JSONException e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(e.getMessage());
                            }
                        });
                    }

                }
            });

        } else {
            Toast.makeText(context, "请先安装微信app", Toast.LENGTH_SHORT).show();
        }

    }


    public BasePayCallBack getWxCallback() {
        return wxCallback;
    }

    /**
     * A Handler built with no Looper binds to the Looper of the thread that creates PayManager, so
     * getInstance must first run on the main thread for callbacks to arrive there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {

                    // msg.obj is always the map returned by payV2, because message 1 is only sent
                    // from payAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (alipayCallback != null) {
                        // Only the status "9000" counts as success. Any other status, or a null
                        // one when the map lacked resultStatus, goes to onFailure with the result
                        // text, which may also be null.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            alipayCallback.onSuccess();
                        } else {
                            alipayCallback.onFailure(resultInfo);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
}
