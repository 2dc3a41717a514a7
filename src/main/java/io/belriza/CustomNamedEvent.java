/*
 * Version-backed event whose reported name is a caller-supplied string, falling back to the
 * inherited name when that string is blank.
 */
package io.belriza;

public class CustomNamedEvent extends PackedVersion {
    public final String name;

    public CustomNamedEvent(int major, int minor, String name) {
        super(major, minor);
        this.name = name;
    }

    public CustomNamedEvent(long existedOnClient, String name) {
        super(existedOnClient);
        this.name = name;
    }

    @Override
    public String getName() {
        return StringUtils.isBlank(name) ? super.getName() : name;
    }
}
