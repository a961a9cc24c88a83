// Stand-in for the Bedrock form library's component form (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;

/** A form with a title and a list of labels, text inputs and dropdowns. */
public final class CustomForm implements Form {
    private final String title;
    private final List<Component> content;
    private final Consumer<CustomFormResponse> validResultHandler;
    private final Runnable closedOrInvalidResultHandler;

    private CustomForm(String title, List<Component> content,
            Consumer<CustomFormResponse> validResultHandler, Runnable closedOrInvalidResultHandler) {
        this.title = title;
        this.content = List.copyOf(content);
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

    public List<Component> content() {
        return content;
    }

    /** EXTRA: run with the submitted answers; may be null. */
    public Consumer<CustomFormResponse> validResultHandler() {
        return validResultHandler;
    }

    @Override
    public Runnable closedOrInvalidResultHandler() {
        return closedOrInvalidResultHandler;
    }

    /**
     * Unlike Cumulus, whose custom-form builder also adds toggles, sliders and step sliders, this
     * stub builder offers only labels, text inputs and dropdowns.
     */
    public static final class Builder extends FormBuilder<Builder, CustomForm, CustomFormResponse> {
        private final List<Component> content = new ArrayList<>();

        private Builder() {
        }

        public Builder label(String text) {
            content.add(Component.label(text));
            return this;
        }

        public Builder input(String label, String placeholder, String defaultText) {
            content.add(Component.input(label, placeholder, defaultText));
            return this;
        }

        public Builder dropdown(String label, List<String> options, int defaultIndex) {
            content.add(Component.dropdown(label, options, defaultIndex));
            return this;
        }

        @Override
        public CustomForm build() {
            return new CustomForm(title, content, validResultHandler, closedOrInvalidResultHandler);
        }
    }
}
