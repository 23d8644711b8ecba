package tracker.tech.library.network.models;

import java.util.List;

/**
 * A paged response whose payload is a List<? extends T>. DefaultImpls only forwards to
 * ResponseBaseListSingle.
 */
public interface ResponseBaseList<T> extends ResponseBaseListSingle<List<? extends T>> {

    final class DefaultImpls {
        public static <T> Integer getNextPage(ResponseBaseList<T> $this) {
            return ResponseBaseListSingle.DefaultImpls.getNextPage($this);
        }

        public static <T> Integer getPreviousPage(ResponseBaseList<T> $this) {
            return ResponseBaseListSingle.DefaultImpls.getPreviousPage($this);
        }
    }
}
