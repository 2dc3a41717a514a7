package io.privonor.core.net;

/**
 * Breadcrumb at ERROR level whose type is reported as "error".
 */
public class ErrorBreadcrumb extends Breadcrumb {
    public ErrorBreadcrumb(String category) {
        super(category, LogLevel.ERROR);
    }

    @Override // io.privonor.core.net.Breadcrumb
    public String getType() {
        return "error";
    }
}
