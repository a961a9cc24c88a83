// Stand-in for the Bedrock form library's builder base (no registry serves it): only the members this project calls.
package org.geysermc.cumulus.form.util;

import java.util.function.Consumer;

import org.geysermc.cumulus.form.Form;

/**
 * Common builder part. B is the concrete builder (returned for chaining), F the form it builds
 * and R the response its valid-result handler gets.
 */
public abstract class FormBuilder<B extends FormBuilder<B, F, R>, F extends Form, R> {
    protected String title = "";
    protected Consumer<R> validResultHandler;
    protected Runnable closedOrInvalidResultHandler;

    public B title(String title) {
        this.title = title;
        return self();
    }

    public B validResultHandler(Consumer<R> handler) {
        this.validResultHandler = handler;
        return self();
    }

    public B closedOrInvalidResultHandler(Runnable handler) {
        this.closedOrInvalidResultHandler = handler;
        return self();
    }

    /** A new form with the current state; the builder stays usable. */
    public abstract F build();

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
