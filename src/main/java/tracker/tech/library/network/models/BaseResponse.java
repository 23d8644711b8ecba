package tracker.tech.library.network.models;

/**
 * Common shape for wrapped replies: a success flag plus a payload of type T.
 */
public interface BaseResponse<T> {

    public boolean getSuccess();

    public T getData();
}
