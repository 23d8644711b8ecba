package flow.internal;

/**
 * A continuation with an empty context that ignores every result it is resumed with.
 */
final class EmptyContinuation implements gc.d_2<Object> {
    /**
     * Stateless, so one shared instance serves all users.
     */
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private static final gc.g_2 emptyContext = gc.h_2.a;

    private EmptyContinuation() {
    }

    @Override
    public gc.g_2 getContext() {
        return emptyContext;
    }

    /**
     * Any result it is resumed with, including a failure, is dropped.
     */
    @Override
    public void resumeWith(Object result) {
    }
}
