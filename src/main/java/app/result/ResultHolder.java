package app.result;

/**
 * Has no members; it only binds the result type R.
 */
public abstract class ResultHolder<R extends Result> {
}
