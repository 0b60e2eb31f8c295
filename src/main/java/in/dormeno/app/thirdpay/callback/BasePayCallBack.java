/*
 * Receives a payment outcome: success, or failure with the provider's result text.
 */
package in.dormeno.app.thirdpay.callback;

public abstract class BasePayCallBack {

    public abstract void onSuccess();
    public abstract void onFailure(String resultInfo);

}
