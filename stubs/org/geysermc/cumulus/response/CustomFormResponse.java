// Stand-in for the Bedrock form library's component-form answer (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.response;

import java.util.List;

import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.component.ComponentType;

/**
 * One answer per component, in component order: null for a label, the text for an input, the
 * option index (Integer) for a dropdown. asInput() and asDropdown() read the next answer; labels
 * count as positions unless includeLabels(false) is set.
 */
public final class CustomFormResponse {
    private final List<Component> components;
    private final List<Object> answers;
    private int next;
    private boolean includeLabels = true;

    public CustomFormResponse(List<Component> components, List<Object> answers) {
        this.components = components;
        this.answers = answers;
    }

    public String asInput() {
        return (String) next();
    }

    public int asDropdown() {
        return (Integer) next();
    }

    /** The dropdown at this component index (labels count); the in-order position is unchanged. */
    public int asDropdown(int componentIndex) {
        return (Integer) answers.get(componentIndex);
    }

    /** Rewinds the in-order reads to the first component. */
    public void reset() {
        next = 0;
    }

    public void includeLabels(boolean includeLabels) {
        this.includeLabels = includeLabels;
    }

    private Object next() {
        while (!includeLabels && components.get(next).type() == ComponentType.LABEL) {
            next++;
        }
        return answers.get(next++);
    }
}
