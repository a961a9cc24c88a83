// Stand-in for the Bedrock form library's simple-form button (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.component;

import org.geysermc.cumulus.util.FormImage;

public final class ButtonComponent {
    private final String text;
    private final FormImage image;

    /** The image may be null (a button without an image). */
    public ButtonComponent(String text, FormImage image) {
        this.text = text;
        this.image = image;
    }

    public String text() {
        return text;
    }

    public FormImage image() {
        return image;
    }
}
