package io.privonor.core.net;

/**
 * Breadcrumb at ERROR level whose type is reported as "error".
 */
public class ErrorBreadcrumb extends Breadcrumb {
    public ErrorBreadcrumb(String category) {
        super(category, LogLevel.ERROR);
    }

    @Override
    public String getType() {
        return "error";
    }
}
