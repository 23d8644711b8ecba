package app.breadcrumb;

/**
 * Something that hands its breadcrumbs to the sink it is registered with.
 */
public interface BreadcrumbRegistrar {
    void register(BreadcrumbSink breadcrumbSink);
}
