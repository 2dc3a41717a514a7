/*
 * Breadcrumb at INFO level whose getType reports "info" for its message.
 */
package io.privonor.core.net;

public class InfoEvent extends Breadcrumb {

    public InfoEvent(String message) {
        super(message, LogLevel.INFO);
    }

    @Override
    public String getType() {
        return "info";
    }
}
