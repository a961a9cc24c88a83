/*
 * Adds a submit-or-back dropdown as the last component of a custom form and returns a response
 * handler that runs either the back action or the wrapped action.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.Arrays;
import java.util.function.Consumer;

import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.response.CustomFormResponse;

final class CustomFormNavigation {
    private CustomFormNavigation() {
    }

    // Appends a submit/back dropdown and wraps the action so choosing "back" runs the back handler instead.
    static Consumer<CustomFormResponse> attach(CustomForm.Builder form, String label, String submit, String back, Consumer<CustomFormResponse> action, Runnable backAction) {
        // Building the form first gives the current component count, which is the index the new
        // dropdown will take.
        int componentIndex = form.build().content().size();
        form.dropdown(label, Arrays.asList(submit, back), 0);
        return response -> {
            if (response.asDropdown(componentIndex) == 1) {
                backAction.run();
            } else {
                // The response is rewound and labels are excluded before it is passed on, so the
                // action reads components from the start.
                response.reset();
                response.includeLabels(false);
                action.accept(response);
            }
        };
    }
}
