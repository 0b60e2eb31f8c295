/*
 * Callback whose answer data is parsed into an EnvConfig.
 */
package in.dormeno.core.net.callback;

import in.dormeno.model.bean.EnvConfig;

public abstract class EnvConfigCallback extends BaseCallback<EnvConfig> {

    public EnvConfigCallback() {
        super(EnvConfig.class);
    }
}
