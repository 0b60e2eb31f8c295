/*
 * Each subclass fixes T and passes T's Class, which ApiClient.deliver uses to parse the answer's
 * data; only onSuccess has to be written.
 */
package in.dormeno.core.net.callback;

/**
 * What ApiClient tells a caller: onStart() before the request, onFinish() once it is answered,
 * then onSuccess with the answer's data, or onError with the server's error code and message
 * (-1 or the HTTP status where the request itself failed).
 */
public abstract class BaseCallback<T> {

    private final Class<T> dataType;

    protected BaseCallback(Class<T> dataType) {
        this.dataType = dataType;
    }

    public Class<T> getDataType() {
        return dataType;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onSuccess(T data);

    /**
     * Ignores errors unless overridden.
     */
    public void onError(int code, String msg) {
    }
}
