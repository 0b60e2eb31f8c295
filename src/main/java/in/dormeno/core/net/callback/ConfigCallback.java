/*
 * Callback whose answer data is parsed into a Config.
 */
package in.dormeno.core.net.callback;

import in.dormeno.model.bean.Config;

public abstract class ConfigCallback extends BaseCallback<Config> {

    public ConfigCallback() {
        super(Config.class);
    }
}
