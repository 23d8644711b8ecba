package tracker.tech.library.network.models

interface ResponseBaseListSingle<T> : BaseResponse<T> {
    val limit: Int

    val links: Links?

    /**
     * Returns page + 1 only when a next link exists, e.g. page 3 gives 4. Otherwise it returns
     * null.
     */
    val nextPage: Int?
        get() = if (links?.next != null) page + 1 else null

    val page: Int

    /**
     * Returns page - 1 only when a previous link exists, e.g. page 3 gives 2. Otherwise it
     * returns null.
     */
    val previousPage: Int?
        get() = if (links?.previous != null) page - 1 else null

    val total: Int
}
