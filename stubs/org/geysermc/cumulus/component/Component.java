// Stand-in for the Bedrock form library's custom-form component (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.component;

import java.util.List;

/** One custom-form component: a label, a text input or a dropdown. */
public final class Component {
    private final ComponentType type;
    private final String text;
    private final String placeholder;
    private final String defaultText;
    private final List<String> options;
    private final int defaultOption;

    private Component(ComponentType type, String text, String placeholder, String defaultText,
            List<String> options, int defaultOption) {
        this.type = type;
        this.text = text;
        this.placeholder = placeholder;
        this.defaultText = defaultText;
        this.options = options;
        this.defaultOption = defaultOption;
    }

    public static Component label(String text) {
        return new Component(ComponentType.LABEL, text, null, null, List.of(), -1);
    }

    public static Component input(String text, String placeholder, String defaultText) {
        return new Component(ComponentType.INPUT, text, placeholder, defaultText, List.of(), -1);
    }

    public static Component dropdown(String text, List<String> options, int defaultOption) {
        return new Component(ComponentType.DROPDOWN, text, null, null, List.copyOf(options), defaultOption);
    }

    public ComponentType type() {
        return type;
    }

    public String text() {
        return text;
    }

    /** Input only, else null. */
    public String placeholder() {
        return placeholder;
    }

    /** Input only, else null. */
    public String defaultText() {
        return defaultText;
    }

    /** Dropdown only, else empty. */
    public List<String> options() {
        return options;
    }

    /** Dropdown only, else -1. */
    public int defaultOption() {
        return defaultOption;
    }
}
