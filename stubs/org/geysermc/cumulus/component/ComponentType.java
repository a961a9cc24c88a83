// Stand-in for the Bedrock form library's custom-form component kinds (no registry serves it): only the kinds this project uses.
package org.geysermc.cumulus.component;

public enum ComponentType {
    LABEL, INPUT, DROPDOWN
}
