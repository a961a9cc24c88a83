// Stand-in for the Bedrock device bridge's API (no registry serves it): only the members this project calls, plus answering forms.
package org.geysermc.floodgate.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.component.ButtonComponent;
import org.geysermc.cumulus.component.Component;
import org.geysermc.cumulus.component.ComponentType;
import org.geysermc.cumulus.form.CustomForm;
import org.geysermc.cumulus.form.Form;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.response.CustomFormResponse;
import org.geysermc.cumulus.response.SimpleFormResponse;

/**
 * Bedrock players are online players whose name starts with ".". Each has at most one open form;
 * a new form replaces the old one without running its handlers. Forms are printed through
 * Server.print with colour codes stripped.
 */
public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    private final Map<UUID, Form> open = new ConcurrentHashMap<>();

    private FloodgateApi() {
    }

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    public boolean isFloodgatePlayer(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        return player != null && player.isOnline() && player.getName().startsWith(".");
    }

    public boolean sendForm(UUID uuid, FormBuilder<?, ?, ?> builder) {
        if (!isFloodgatePlayer(uuid)) {
            return false;
        }
        Form form = builder.build();
        open.put(uuid, form);
        print(Bukkit.getPlayer(uuid).getName(), form);
        return true;
    }

    /** EXTRA: the player's open form, or null. */
    public Form getOpenForm(UUID uuid) {
        return open.get(uuid);
    }

    /** EXTRA: clicks a button of the open simple form; a custom form counts as an invalid answer. */
    public boolean click(UUID uuid, int buttonId) {
        Form form = open.remove(uuid);
        if (form == null) {
            return false;
        }
        if (form instanceof SimpleForm simple && buttonId >= 0 && buttonId < simple.buttons().size()) {
            accept(simple.validResultHandler(), new SimpleFormResponse(buttonId));
        } else {
            run(form.closedOrInvalidResultHandler());
        }
        return true;
    }

    /**
     * EXTRA: submits the open custom form, one value per non-label component in order: the text
     * of an input, the option index of a dropdown. A wrong count, a bad index or a simple form
     * counts as an invalid answer.
     */
    public boolean submit(UUID uuid, List<String> values) {
        Form form = open.remove(uuid);
        if (form == null) {
            return false;
        }
        List<Object> answers = form instanceof CustomForm custom ? answers(custom.content(), values) : null;
        if (answers == null) {
            run(form.closedOrInvalidResultHandler());
        } else {
            CustomForm custom = (CustomForm) form;
            accept(custom.validResultHandler(), new CustomFormResponse(custom.content(), answers));
        }
        return true;
    }

    /** EXTRA: closes the open form. */
    public boolean close(UUID uuid) {
        Form form = open.remove(uuid);
        if (form == null) {
            return false;
        }
        run(form.closedOrInvalidResultHandler());
        return true;
    }

    /** EXTRA: drops every open form, as when the bridge stops. */
    public void closeAll() {
        open.clear();
    }

    /** One answer per component (null for labels), or null when the values do not fit. */
    private static List<Object> answers(List<Component> components, List<String> values) {
        List<Object> answers = new ArrayList<>();
        int next = 0;
        for (Component component : components) {
            if (component.type() == ComponentType.LABEL) {
                answers.add(null);
                continue;
            }
            if (next >= values.size()) {
                return null;
            }
            String value = values.get(next++);
            if (component.type() == ComponentType.INPUT) {
                answers.add(value);
                continue;
            }
            try {
                int index = Integer.parseInt(value.trim());
                if (index < 0 || index >= component.options().size()) {
                    return null;
                }
                answers.add(index);
            } catch (NumberFormatException invalid) {
                return null;
            }
        }
        return next == values.size() ? answers : null;
    }

    private static <R> void accept(Consumer<R> handler, R response) {
        if (handler != null) {
            handler.accept(response);
        }
    }

    private static void run(Runnable handler) {
        if (handler != null) {
            handler.run();
        }
    }

    private static void print(String player, Form form) {
        List<String> lines = new ArrayList<>();
        lines.add("[" + player + "] form: " + form.title());
        if (form instanceof SimpleForm simple) {
            if (!simple.content().isEmpty()) {
                lines.add(simple.content());
            }
            List<ButtonComponent> buttons = simple.buttons();
            for (int i = 0; i < buttons.size(); i++) {
                ButtonComponent button = buttons.get(i);
                String image = button.image() == null ? ""
                        : " (image " + button.image().type().name().toLowerCase(Locale.ROOT) + ": " + button.image().data() + ")";
                lines.add("[" + i + "] " + oneLine(button.text()) + image);
            }
        } else if (form instanceof CustomForm custom) {
            List<Component> components = custom.content();
            for (int i = 0; i < components.size(); i++) {
                lines.add("[" + i + "] " + describe(components.get(i)));
            }
        }
        for (String line : lines) {
            for (String part : ChatColor.stripColor(line).split("\n")) {
                Bukkit.getServer().print(part);
            }
        }
    }

    private static String describe(Component component) {
        switch (component.type()) {
            case LABEL:
                return "(label) " + oneLine(component.text());
            case INPUT:
                return "(input) " + oneLine(component.text())
                        + (component.defaultText() == null || component.defaultText().isEmpty()
                                ? "" : " [default: " + component.defaultText() + "]");
            default:
                List<String> options = new ArrayList<>();
                for (int i = 0; i < component.options().size(); i++) {
                    options.add(i + "=" + component.options().get(i));
                }
                return "(dropdown) " + oneLine(component.text()) + ": " + String.join(", ", options)
                        + " [default: " + component.defaultOption() + "]";
        }
    }

    // Button texts and component labels may hold line breaks; shown as " | " to keep one line each.
    private static String oneLine(String text) {
        return text == null ? "" : text.replace("\n", " | ");
    }
}
