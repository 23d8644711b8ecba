package tracker.tech.library.network.models;

public interface ResponseBaseListSingle<T> extends BaseResponse<T> {
    int getLimit();

    Links getLinks();

    Integer getNextPage();

    int getPage();

    Integer getPreviousPage();

    int getTotal();

    final class DefaultImpls {
        /**
         * Returns page + 1 only when a next link exists, e.g. page 3 gives 4. Otherwise it returns
         * null.
         */
        public static <T> Integer getNextPage(ResponseBaseListSingle<T> $this) {
            Links linkMap = $this.getLinks();
            if (linkMap != null && linkMap.getNext() != null) {
                return $this.getPage() + 1;
            } else {
                return null;
            }
        }

        /**
         * Returns page - 1 only when a previous link exists, e.g. page 3 gives 2. Otherwise it
         * returns null.
         */
        public static <T> Integer getPreviousPage(ResponseBaseListSingle<T> $this) {
            Links linkMap = $this.getLinks();
            if (linkMap != null && linkMap.getPrevious() != null) {
                return $this.getPage() - 1;
            } else {
                return null;
            }
        }
    }
}
