// Stand-in for the Bedrock form library's form type (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.form;

/** A built form, a fixed snapshot of its builder. */
public interface Form {
    String title();

    /** EXTRA: run when the player closes the form or sends an answer out of range; may be null. */
    Runnable closedOrInvalidResultHandler();
}
