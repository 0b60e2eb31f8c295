/*
 * Shows a payment row only when its key appears in the "channel" intent extra, and when a row is
 * tapped, hands that key to the listener held by the ChannelPicker singleton and closes the
 * screen. The listener is read once in setupChannels, so ChannelPicker must store it before this
 * screen opens. If no listener is set, the rows still show but tapping them does nothing.
 */
package in.dormeno.app.thirdpay.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import in.dormeno.app.thirdpay.R;
import in.dormeno.app.thirdpay.callback.ChannelListener;
import in.dormeno.app.thirdpay.manager.ChannelPicker;

public class ChannelsActivity extends AppCompatActivity {
    private RelativeLayout alipayLayout, wxLayout;
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        alipayLayout = findViewById(R.id.rl_alipay);
        wxLayout = findViewById(R.id.rl_wx);

        // The extra is the bracketed text built by Arrays.toString, e.g. "[alipay, wx]", so the
        // checks below match substrings and need the extra to be present.
        channel = getIntent().getStringExtra("channel");

        setupChannels();
    }

    private void setupChannels() {
        alipayLayout.setVisibility(channel.contains("alipay") ? View.VISIBLE : View.GONE);
        wxLayout.setVisibility(channel.contains("wx") ? View.VISIBLE : View.GONE);

        ChannelPicker channelPicker = ChannelPicker.getInstance();
        final ChannelListener channelListener = channelPicker.getChannelListener();
        if (channelListener != null) {
            alipayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The literal passed here is the same key tested for visibility above, and
                    // finish runs only after the listener returns.
                    channelListener.onChannelSelected("alipay");
                    finish();
                }
            });
            wxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelListener.onChannelSelected("wx");
                    finish();
                }
            });
        }
    }

}
