/*
 * Receives the WeChat SDK's result after a payment, passes success or failure to the callback held
 * by PayManager, shows a toast and closes. The SDK handle is created in onCreate with the app id
 * that PayManager returns, so that id must be set before this activity starts. onNewIntent reuses
 * the same handle for results delivered to an already running instance.
 */
package in.dormeno.app.thirdpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import in.dormeno.app.thirdpay.manager.PayManager;

public class PaymentActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, PayManager.getInstance().getWxAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest delivery rather than the one that
        // first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("onReq", "onPayFinish, errCode = " + req.openId);

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("onResp", "onPayFinish, errCode = " + resp.errStr);

        // Only pay responses are acted on; any other response type leaves the activity open.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 means success. Any other code goes to onFailure with errStr and the code
            // concatenated, so errStr "x" and code -2 give "x-2".
            if(resp.errCode == 0) {
                PayManager.getInstance().getWxCallback().onSuccess();
                Toast.makeText(this,"支付成功",Toast.LENGTH_LONG).show();
            } else {
                Log.e("java", "onResp: " + resp.errCode);
                PayManager.getInstance().getWxCallback().onFailure(resp.errStr+resp.errCode);
                Toast.makeText(this,"支付失败",Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

}
