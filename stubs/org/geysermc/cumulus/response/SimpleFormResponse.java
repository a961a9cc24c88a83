// Stand-in for the Bedrock form library's button-form answer (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.response;

public final class SimpleFormResponse {
    private final int clickedButtonId;

    public SimpleFormResponse(int clickedButtonId) {
        this.clickedButtonId = clickedButtonId;
    }

    public int clickedButtonId() {
        return clickedButtonId;
    }
}
