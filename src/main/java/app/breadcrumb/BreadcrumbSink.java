package app.breadcrumb;

/**
 * Records one breadcrumb: a line of text kept for crash reports.
 */
public interface BreadcrumbSink {
    void record(String breadcrumb);
}
