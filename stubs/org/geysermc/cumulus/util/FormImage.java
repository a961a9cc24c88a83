// Stand-in for the Bedrock form library's button image (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.util;

/** An image shown on a simple-form button: a resource-pack path or a web address. */
public final class FormImage {
    public enum Type {
        PATH, URL
    }

    private final Type type;
    private final String data;

    private FormImage(Type type, String data) {
        this.type = type;
        this.data = data;
    }

    public static FormImage of(Type type, String data) {
        return new FormImage(type, data);
    }

    public Type type() {
        return type;
    }

    public String data() {
        return data;
    }
}
