/*
 * Looks up localized text through the running plugin's language source, and returns the key itself
 * while the plugin or its language is not loaded.
 */
package dev.che1s.globalmarketplusbedrock;

public final class I18n {
    private I18n() {
    }

    public static String text(String key, String... replacements) {
        GlobalMarketPlusBedrock plugin = GlobalMarketPlusBedrock.getInstance();
        return plugin == null || plugin.lang() == null ? key : plugin.lang().text(key, replacements);
    }
}
