package base;

/**
 * A presenter holds the view it drives while that view is attached.
 */
public class BasePresenter<V> {

    private V view;

    /** The attached view, or null when none is attached. */
    public V getView() {
        return view;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
