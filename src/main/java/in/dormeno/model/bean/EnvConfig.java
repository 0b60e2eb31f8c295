/*
 * Fastjson bean for environment settings. JSONField maps the JSON keys quin_host and use_direct
 * onto the two fields. toString prints both values under those key names, with useDirect shown as
 * true or false.
 */
package in.dormeno.model.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class EnvConfig {

    @JSONField(name = "quin_host")
    private String quinHost;
    @JSONField(name = "use_direct")
    private boolean useDirect;


    public void setQuinHost(String quinHost) {
        this.quinHost = quinHost;
    }

    public String getQuinHost() {
        return quinHost;
    }

    public void setUseDirect(boolean useDirect) {
        this.useDirect = useDirect;
    }

    public boolean isUseDirect() {
        return useDirect;
    }

    @Override
    public String toString() {
        return "EnvConfig{" +
                "quin_host = '" + quinHost + '\'' +
                ",use_direct = '" + useDirect + '\'' +
                "}";
    }
}
