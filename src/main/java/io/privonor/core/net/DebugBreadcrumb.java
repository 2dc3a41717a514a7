/*
 * A breadcrumb fixed at INFO level whose JSON "type" is "debug" instead of "default".
 */
package io.privonor.core.net;

public class DebugBreadcrumb extends Breadcrumb {
    public DebugBreadcrumb(String category) {
        super(category, LogLevel.INFO);
    }

    @Override
    public String getType() {
        return "debug";
    }
}
