/*
 * Keeps the offered channel keys and the current selection listener in one process-wide instance,
 * and opens ChannelsActivity so the user can pick. setChannels must run before showChannelPicker.
 * showChannelPicker stores the listener where ChannelsActivity later reads it through
 * getChannelListener.
 */
package in.dormeno.app.thirdpay.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import in.dormeno.app.thirdpay.activity.ChannelsActivity;
import in.dormeno.app.thirdpay.callback.ChannelListener;

import java.util.Arrays;

public class ChannelPicker {
    private static ChannelPicker instance;
    private ChannelListener channelListener;
    /**
     * Stays null until setChannels runs, and showChannelPicker reads its length.
     */
    private String[] channels;

    public static synchronized ChannelPicker getInstance() {
        if (instance == null) {
            instance = new ChannelPicker();
        }
        return instance;
    }

    public void setChannels(String... channel) {
        this.channels = channel;
    }

    public void showChannelPicker(Activity activity, final ChannelListener channelListener) {
        // Stored before the empty check, so every call replaces the previous listener even when no
        // screen opens.
        this.channelListener = channelListener;

        if (channels.length == 0) {

            // An empty channel list only shows a short toast, and the listener is never called.
            Toast.makeText(activity, "请选择渠道", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();

            intent.setClass(activity, ChannelsActivity.class);
            // Arrays.toString turns {"alipay", "wx"} into "[alipay, wx]", which is the text
            // ChannelsActivity searches.
            intent.putExtra("channel", Arrays.toString(channels));

            activity.startActivity(intent);
        }

    }

    public ChannelListener getChannelListener() {
        return channelListener;
    }

}
