/*
 * Parses data as a plain Object and drops it: the typed onSuccess only forwards to the no-argument
 * one that subclasses write.
 */
package in.dormeno.core.net.callback;

/**
 * A code request's answer carries no data: onSuccess() says the code was sent.
 */
public abstract class RegisterCodeCallback extends BaseCallback<Object> {

    public RegisterCodeCallback() {
        super(Object.class);
    }

    public abstract void onSuccess();

    @Override
    public void onSuccess(Object data) {
        onSuccess();
    }
}
