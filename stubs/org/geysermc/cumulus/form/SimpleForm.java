// Stand-in for the Bedrock form library's button form (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.component.ButtonComponent;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormImage;

/** A form with a title, a content text and a list of buttons. */
public final class SimpleForm implements Form {
    private final String title;
    private final String content;
    private final List<ButtonComponent> buttons;
    private final Consumer<SimpleFormResponse> validResultHandler;
    private final Runnable closedOrInvalidResultHandler;

    private SimpleForm(String title, String content, List<ButtonComponent> buttons,
            Consumer<SimpleFormResponse> validResultHandler, Runnable closedOrInvalidResultHandler) {
        this.title = title;
        this.content = content;
        this.buttons = List.copyOf(buttons);
        this.validResultHandler = validResultHandler;
        this.closedOrInvalidResultHandler = closedOrInvalidResultHandler;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public List<ButtonComponent> buttons() {
        return buttons;
    }

    /** EXTRA: run with the clicked button; may be null. */
    public Consumer<SimpleFormResponse> validResultHandler() {
        return validResultHandler;
    }

    @Override
    public Runnable closedOrInvalidResultHandler() {
        return closedOrInvalidResultHandler;
    }

    /**
     * Unlike Cumulus, which also has button(text) and button(text, type, data), this stub builder
     * adds buttons only through button(text, image); pass a null image for a button without one.
     */
    public static final class Builder extends FormBuilder<Builder, SimpleForm, SimpleFormResponse> {
        private String content = "";
        private final List<ButtonComponent> buttons = new ArrayList<>();

        private Builder() {
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /** The image may be null. */
        public Builder button(String text, FormImage image) {
            buttons.add(new ButtonComponent(text, image));
            return this;
        }

        @Override
        public SimpleForm build() {
            return new SimpleForm(title, content, buttons, validResultHandler, closedOrInvalidResultHandler);
        }
    }
}
