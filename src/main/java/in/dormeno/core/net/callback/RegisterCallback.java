/*
 * Callback whose answer data is parsed into a RegisterBean.
 */
package in.dormeno.core.net.callback;

import in.dormeno.model.bean.RegisterBean;

public abstract class RegisterCallback extends BaseCallback<RegisterBean> {

    public RegisterCallback() {
        super(RegisterBean.class);
    }
}
