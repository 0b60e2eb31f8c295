/*
 * Receives the channel key, such as "alipay" or "wx", that the user tapped.
 */
package in.dormeno.app.thirdpay.callback;

public interface ChannelListener {

    void onChannelSelected(String channel);
}
