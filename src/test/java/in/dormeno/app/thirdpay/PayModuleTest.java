/*
 * Robolectric tests of the third-party pay module: the channel picker, Alipay result handling, the
 * WeChat app id fetched from the pay API, the PayReq sent to WeChat, and WeChat's result reaching
 * the pay callback. One shared callback records in told what each payment reports, and
 * InstalledWeChat replaces the WeChat SDK's implementation class in the one test that applies it,
 * reporting WeChat as installed.
 */
package in.dormeno.app.thirdpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import in.dormeno.TestApi;
import in.dormeno.app.thirdpay.activity.ChannelsActivity;
import in.dormeno.app.thirdpay.callback.BasePayCallBack;
import in.dormeno.app.thirdpay.manager.ChannelPicker;
import in.dormeno.app.thirdpay.manager.PayManager;
import in.dormeno.app.thirdpay.wxapi.PaymentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import static in.dormeno.TestApi.click;
import static in.dormeno.TestApi.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {

    /**
     * An order in the form payWx takes it; the PayReq assertions check its prepayid, package and
     * sign.
     */
    private static final String WX_ORDER = "{\"appid\":\"wx123\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\",\"noncestr\":\"n1\","
            + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";

    /** What the pay callbacks were told: "success", or the failure's text. */
    private final List<String> told = new ArrayList<>();
    /**
     * Records onSuccess as "success" and onFailure's text as given, so one list shows both the
     * order and the outcome of reports.
     */
    private final BasePayCallBack callback = new BasePayCallBack() {
        @Override
        public void onSuccess() {
            told.add("success");
        }

        @Override
        public void onFailure(String resultInfo) {
            told.add(resultInfo);
        }
    };

    /** WeChat installed, as a test sets it; the requests that it is sent are kept. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
    public static class InstalledWeChat {
        /**
         * Static and not cleared in the shown code, so it keeps every request sent since the class
         * loaded.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        public boolean isWXAppInstalled() {
            return true;
        }

        /**
         * Records the request instead of handing it to WeChat, and reports it as sent.
         */
        @Implementation
        public boolean sendReq(BaseReq req) {
            sent.add(req);
            return true;
        }
    }

    /**
     * A bare Activity, built through onResume, to start the pay screens from.
     */
    private static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void channelPickerShowsTheGivenChannelsAndHandsOnTheTap() {
        Activity game = game();
        List<String> picked = new ArrayList<>();
        // With no channels, the picker only shows a toast and starts no screen.
        ChannelPicker.getInstance().setChannels();
        ChannelPicker.getInstance().showChannelPicker(game, picked::add);
        assertEquals("请选择渠道", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        for (String channel : new String[] {"alipay", "wx"}) {
            // One channel each round; the picker starts ChannelsActivity, which is built here from
            // the started intent.
            ChannelPicker.getInstance().setChannels(channel);
            ChannelPicker.getInstance().showChannelPicker(game, picked::add);
            Intent intent = shadowOf(game).getNextStartedActivity();
            ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get();
            View alipay = channels.findViewById(R.id.rl_alipay);
            View wx = channels.findViewById(R.id.rl_wx);
            // Only the given channel's row is visible; the other row is GONE.
            assertEquals(channel.equals("alipay") ? View.VISIBLE : View.GONE, alipay.getVisibility());
            assertEquals(channel.equals("wx") ? View.VISIBLE : View.GONE, wx.getVisibility());
            // The tap hands the channel to the listener and finishes the picker screen.
            click(channel.equals("alipay") ? alipay : wx);
            assertTrue(channels.isFinishing());
        }
        // The rounds ran alipay and then wx, so the listener saw them in that order.
        assertEquals(List.of("alipay", "wx"), picked);
    }

    @Test
    public void alipayStatus9000IsSuccessAndAnyOtherAFailure() throws Exception {
        // The order here is not paid, so the one report is any text other than success.
        PayManager.getInstance().payAlipay(game(), "order=1", callback);
        waitFor(() -> told.size() == 1);
        assertTrue("unpaid here", !"success".equals(told.get(0)));

        // A paid answer, handed on as payAlipay hands on the SDK's.
        Field handler = PayManager.class.getDeclaredField("handler");
        // handler is private, so reflection is used to reach the instance that PayManager reports
        // through.
        handler.setAccessible(true);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        ((Handler) handler.get(PayManager.getInstance())).obtainMessage(1, paid).sendToTarget();
        Map<String, String> cancelled = new HashMap<>();
        cancelled.put("resultStatus", "6001");
        // Other statuses report the map's result entry as the failure text, here cancelled.
        cancelled.put("result", "cancelled");
        ((Handler) handler.get(PayManager.getInstance())).obtainMessage(1, cancelled).sendToTarget();
        waitFor(() -> told.size() == 3);
        // Messages run in the order they were sent, 9000 and then 6001, after the first report at
        // index 0.
        assertEquals(List.of("success", "cancelled"), told.subList(1, 3));
    }

    @Test
    @Config(shadows = InstalledWeChat.class)
    public void weChatAppIdComesFromThePayApiAndPaysWithAPayReq() throws Exception {
        // Starts the server and points the proxy at it before any request is made.
        TestApi api = new TestApi();
        // Id 7 gets a non-zero code, and id 42 gets code 0 with channel_app_id wx123.
        api.answer("/appinfo/7/get_channel_app_id/", "{\"code\":1}");
        api.answer("/appinfo/42/get_channel_app_id/", "{\"code\":0,\"channel_app_id\":\"wx123\"}");
        Activity game = game();
        PayManager.getInstance().fetchWxAppId(game, 7);
        // The game id goes in the path and channel=wx in the query, sent to the pay API host
        // through the proxy.
        assertEquals("GET http://pay-api.example/appinfo/7/get_channel_app_id/?channel=wx HTTP/1.1", api.take().getRequestLine());
        PayManager.getInstance().fetchWxAppId(game, 42);
        // Only the request's arrival matters here; the app id is awaited below.
        api.take();
        // The answer is delivered on the main looper, so waitFor idles it until the stored id is
        // wx123.
        waitFor(() -> "wx123".equals(PayManager.getInstance().getWxAppId()));

        PayManager.getInstance().payWx(game, WX_ORDER, callback);
        waitFor(() -> InstalledWeChat.sent.size() == 1);
        PayReq req = (PayReq) InstalledWeChat.sent.get(0);
        // appId is the fetched id; prepayId, packageValue and sign copy the order's prepayid,
        // package and sign.
        assertEquals("wx123", req.appId);
        assertEquals("pp1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);
    }

    @Test
    public void weChatNotInstalledToastsAndItsResultReachesTheCallback() throws Exception {
        Activity game = game();
        // instance is reset to null so that getInstance builds a PayManager holding no app id from
        // an earlier test.
        Field instance = PayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // No app id fetched yet: WeChat can't be used, as when it isn't installed.
        PayManager.getInstance().payWx(game, WX_ORDER, callback);
        assertEquals("请先安装微信app", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Registering an id still leaves WeChat counted as not installed, since this test applies
        // no InstalledWeChat shadow, so the same toast shows.
        PayManager.getInstance().registerWxApp(game, "wx123");
        PayManager.getInstance().payWx(game, WX_ORDER, callback);
        assertEquals("请先安装微信app", ShadowToast.getTextOfLatestToast());

        PayResp paid = new PayResp();
        // errCode 0 reports success to the callback kept from the payWx calls above and finishes
        // the screen.
        paid.errCode = 0;
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        payment.onResp(paid);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(payment.isFinishing());

        PayResp cancelled = new PayResp();
        cancelled.errCode = -2;
        // A failure reports errStr followed by errCode, so cancel and -2 give cancel-2.
        cancelled.errStr = "cancel";
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        again.onResp(cancelled);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // Both results reached the same callback, in order.
        assertEquals(List.of("success", "cancel-2"), told);
    }
}
