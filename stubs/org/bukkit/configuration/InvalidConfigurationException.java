// Stand-in for the Bukkit configuration API (no registry serves it): only the members this project calls.
package org.bukkit.configuration;

/** Thrown when a configuration text cannot be read as a configuration. */
public class InvalidConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidConfigurationException() {
    }

    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
