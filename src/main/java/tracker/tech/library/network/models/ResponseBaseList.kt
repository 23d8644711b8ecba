package tracker.tech.library.network.models

/**
 * A paged response whose payload is a List of T.
 */
interface ResponseBaseList<T> : ResponseBaseListSingle<List<T>>
