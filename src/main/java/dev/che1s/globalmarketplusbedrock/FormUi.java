/*
 * Builds Bedrock forms for a player and runs each answer back on the server under a per-player
 * session token. Every opening goes through begin, which fires the onOpen hook and takes a token
 * from FormSessions. Each response handler hands that token to respond, which schedules the chosen
 * action and runs it only when sessions.consume accepts the token. The action then passes through
 * safe, which checks access and the world and turns failures into chat messages. Screen pairs
 * buttons with actions; confirm and list build on Screen, while custom and input build on
 * CustomForm.
 */
package dev.che1s.globalmarketplusbedrock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.response.CustomFormResponse;

/** Navigation and common response handling for Bedrock forms. */
final class FormUi {
    final GlobalMarketPlusBedrock plugin;
    final FormText text;
    /**
     * Volatile because reloadIcons swaps this and appearance while forms may be built on other
     * threads; each new form reads whichever instance is current.
     */
    private volatile ItemIconResolver icons;
    private volatile ButtonAppearance appearance;
    private final FormSessions<UUID> sessions = new FormSessions<>();
    /**
     * Run by begin before every form is handed out; a no-op unless another class replaces it
     * through this package-visible field.
     */
    Consumer<Player> onOpen = player -> {};

    FormUi(GlobalMarketPlusBedrock plugin) {
        this.plugin = plugin;
        this.text = new FormText(plugin);
        this.icons = new ItemIconResolver(plugin);
        this.appearance = new ButtonAppearance(plugin.getConfig());
    }

    void reloadIcons() {
        icons = new ItemIconResolver(plugin);
        appearance = new ButtonAppearance(plugin.getConfig());
    }

    /**
     * Offline players and a disabled plugin are refused silently, since a message could not reach
     * them; the permission and Bedrock checks tell the player why.
     */
    boolean allowed(Player player) {
        if (!plugin.isEnabled() || !player.isOnline()) {
            return false;
        }
        if (!player.hasPermission("globalmarketplusbedrock.use")) {
            text.message(player, "messages.no-permission");
            return false;
        }
        if (!BedrockUtil.isBedrock(player)) {
            text.message(player, "messages.bedrock-only");
            return false;
        }
        return true;
    }

    /**
     * Runs action only for an allowed player, and turns anything it throws into a message instead
     * of letting it reach the scheduler.
     */
    void safe(Player player, Runnable action) {
        if (!allowed(player)) {
            return;
        }
        try {
            // A disabled world throws MarketException here, before the action runs, and is
            // reported by the first catch.
            GmpAccess.environment(player);
            action.run();
        } catch (MarketException error) {
            // Only wrapped failures are logged; a plain MarketException is an expected refusal and
            // is only shown to the player in red.
            if (error.getCause() != null) {
                RateLimitedLog.failure(error.getMessage(), error.getCause());
            }
            player.sendMessage("§c" + error.getMessage());
        } catch (IllegalArgumentException error) {
            text.message(player, "messages.invalid-number");
        } catch (RuntimeException | LinkageError error) {
            RateLimitedLog.failure(I18n.text("logs.form-action-failed"), error);
            text.message(player, "messages.data-error");
        }
    }

    boolean active(Player player, long token) {
        return sessions.active(player.getUniqueId(), token);
    }

    void forget(Player player) {
        sessions.forget(player.getUniqueId());
    }

    void clear() {
        sessions.clear();
    }

    /**
     * The hook runs before the token is issued, so anything it does happens before the new session
     * starts.
     */
    private long begin(Player player) {
        onOpen.accept(player);
        return sessions.begin(player.getUniqueId());
    }

    /**
     * Whether the token is still current is left to sessions.consume; when it returns false the
     * response is dropped and safe is never called.
     */
    private void respond(Player player, long token, Runnable action) {
        Scheduler.runTask(player, () -> {
            if (sessions.consume(player.getUniqueId(), token)) {
                safe(player, action);
            }
        });
    }

    Screen screen(Player player, String title, String content) {
        return new Screen(player, title, content);
    }

    /**
     * Buttons and actions are appended in step, so a clicked button id is also the index of its
     * action.
     */
    final class Screen {
        private final Player player;
        private final SimpleForm.Builder form;
        private final List<Runnable> actions = new ArrayList<>();
        Screen(Player player, String title, String content) {
            this.player = player;
            this.form = SimpleForm.builder().title(text.plain(player, title)).content(text.plain(player, content));
        }

        Screen button(ButtonKind kind, String label, Runnable action) {
            form.button(appearance.function(kind, text.plain(player, label)), appearance.image(kind));
            actions.add(action);
            return this;
        }

        Screen product(String label, ItemStack item, Runnable action) {
            form.button(appearance.product(text.plain(player, label)),
                    icons.resolve(item));
            actions.add(action);
            return this;
        }

        /**
         * The token is taken before the handlers are attached, so both handlers capture the same
         * token.
         */
        long send() {
            long token = begin(player);
            form.validResultHandler(response -> {
                int id = response.clickedButtonId();
                respond(player, token, () -> {
                    // Ids outside 0 to size minus 1, such as -1, run nothing but still use up the
                    // token in respond.
                    if (id >= 0 && id < actions.size()) {
                        actions.get(id).run();
                    }
                });
            });
            // Closing the form runs nothing but still consumes the token through respond.
            form.closedOrInvalidResultHandler(() -> respond(player, token, () -> {}));
            // If the form cannot be sent, the token is consumed at once so no open session is left
            // behind, and the player is told.
            if (!BedrockUtil.sendForm(player, form)) {
                sessions.consume(player.getUniqueId(), token);
                text.message(player, "messages.form-failed");
            }
            return token;
        }
    }

    /**
     * The navigation, submit and back labels are passed to CustomFormNavigation.attach with action
     * and back, and the consumer it returns handles every valid response; closing or an invalid
     * result runs back.
     */
    void custom(Player player, CustomForm.Builder form, Consumer<CustomFormResponse> action, Runnable back) {
        long token = begin(player);
        Consumer<CustomFormResponse> navigate = CustomFormNavigation.attach(form, text.get("navigation.action"),
                appearance.function(ButtonKind.CONFIRM, text.get("navigation.submit")),
                appearance.function(ButtonKind.BACK, text.get("common.back")), action, back);
        form.validResultHandler(response -> respond(player, token, () -> navigate.accept(response)));
        form.closedOrInvalidResultHandler(() -> respond(player, token, back));
        if (!BedrockUtil.sendForm(player, form)) {
            sessions.consume(player.getUniqueId(), token);
            text.message(player, "messages.form-failed");
        }
    }

    void input(Player player, String title, String label, String initial, Consumer<String> action, Runnable back) {
        custom(player, CustomForm.builder().title(text.plain(player, title)).input(text.plain(player, label), "", initial),
                response -> {
            // A null input becomes an empty string and other input is trimmed, so action never
            // sees null or outer spaces.
            String value = response.asInput();
            try {
                action.accept(value == null ? "" : value.trim());
            } catch (IllegalArgumentException error) {
                text.message(player, "messages.invalid-number");
                input(player, title, label, value == null ? "" : value, action, back);
            }
        }, back);
    }

    void confirm(Player player, String title, String content, Runnable yes, Runnable back) {
        // Labels come from the form texts, with the I18n common text as the fallback.
        screen(player, title, content)
                .button(ButtonKind.CONFIRM, text.get("form.common.confirm", I18n.text("common.confirm")), yes)
                .button(ButtonKind.CANCEL, text.get("form.common.cancel", I18n.text("common.cancel")), back)
                .send();
    }

    <T> Screen list(Player player, String title, String content, List<T> all, int requested,
            Function<T, String> label, Function<T, ItemStack> item, BiConsumer<T, Integer> click,
            IntConsumer page, Runnable back, Runnable invalidate) {
        // A null entryKind makes each entry a product button whose icon comes from item.
        return list(player, title, content, all, requested, label, item, null, click, page, back, invalidate);
    }

    <T> Screen list(Player player, String title, String content, List<T> all, int requested,
            Function<T, String> label, Function<T, ItemStack> item, ButtonKind entryKind,
            BiConsumer<T, Integer> click, IntConsumer page, Runnable back, Runnable invalidate) {
        // Page size comes from the config and defaults to 20; the page index is zero-based, so
        // page 1 of 3 pages shows as "(2/3)".
        PageWindow<T> window = PageWindow.of(all, requested, plugin.getConfig().getInt("page-size", 20));
        Screen screen = screen(player, title + " (" + (window.page + 1) + "/" + window.pages + ")",
                content + (all.isEmpty() ? "\n" + text.get("form.list.empty") : ""));
        // Back is always added first, so it is button id 0, ahead of the entries.
        screen.button(ButtonKind.BACK, text.get("form.list.button-back"), back);
        for (T value : window.items) {
            // window.page is captured so the click knows which page its entry was shown on.
            Runnable action = () -> click.accept(value, window.page);
            if (entryKind == null) {
                screen.product(label.apply(value), item.apply(value), action);
            } else {
                screen.button(entryKind, label.apply(value), action);
            }
        }
        // Previous appears only past the first page; with page 2 of 3 pages, Next at the check
        // below is left out because 2 + 1 is not less than 3.
        if (window.page > 0) {
            screen.button(ButtonKind.PREVIOUS, text.get("form.list.button-prev"), () -> page.accept(window.page - 1));
        }
        if (window.page + 1 < window.pages) {
            screen.button(ButtonKind.NEXT, text.get("form.list.button-next"), () -> page.accept(window.page + 1));
        }
        // Refresh runs invalidate before reopening the same page, so the reopened list is built
        // after the invalidation.
        screen.button(ButtonKind.REFRESH, text.get("form.common.refresh", I18n.text("common.refresh")), () -> { invalidate.run(); page.accept(window.page); });
        // Returned unsent; the caller adds any extra buttons and must call send.
        return screen;
    }
}
