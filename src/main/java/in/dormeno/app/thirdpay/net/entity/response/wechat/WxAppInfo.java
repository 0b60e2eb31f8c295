/*
 * Gson-mapped response for the app-id request: a numeric code and the channel app id, both
 * read-only after parsing. toString prints them under their JSON key names for logging.
 */
package in.dormeno.app.thirdpay.net.entity.response.wechat;

import com.google.gson.annotations.SerializedName;

public class WxAppInfo {
    @SerializedName("code")
    private int code;
    @SerializedName("channel_app_id")
    private String channelAppId;


    public int getCode() {
        return code;
    }

    public String getChannelAppId() {
        return channelAppId;
    }

    @Override
    public String toString() {
        return "WxApp{" +
                "code = '" + code + '\'' +
                ",channel_app_id = '" + channelAppId + '\'' +
                "}";
    }
}
