/*
 * Callback whose answer data is parsed into a String.
 */
package in.dormeno.core.net.callback;

public abstract class StringCallback extends BaseCallback<String> {

    public StringCallback() {
        super(String.class);
    }
}
