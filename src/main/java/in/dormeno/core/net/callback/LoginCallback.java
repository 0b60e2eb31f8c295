/*
 * Callback whose answer data is parsed into a DormeNoLoginResult.
 */
package in.dormeno.core.net.callback;

import in.dormeno.model.bean.DormeNoLoginResult;

public abstract class LoginCallback extends BaseCallback<DormeNoLoginResult> {

    public LoginCallback() {
        super(DormeNoLoginResult.class);
    }
}
