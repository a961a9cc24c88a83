/*
 * Checks how Bedrock form buttons get their images and their colour and symbol styling, both end
 * to end through a TestServer and directly through ItemIconResolver and ButtonAppearance. An image
 * spec is a type and its data joined by ";;". Per item, the spec is taken from custom model data
 * first, then from a material override, then from the bundled texture table, and last from the
 * fallback; "none" yields no image. The helpers at the end render a FormImage as "TYPE data" and
 * build a resolver from key/value pairs plus a fixed two-entry texture table, so expected URLs can
 * be computed.
 */
package dev.che1s.globalmarketplusbedrock;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.geysermc.cumulus.component.ButtonComponent;
import org.geysermc.cumulus.util.FormImage;
import org.junit.jupiter.api.Test;

class IconsAndStyleTest {
    // Item images from item-textures.yml, config overrides and custom model data; button colours, symbols and images.
    @Test
    void buttonsCarryConfiguredIconsAndStyle() throws Exception {
        // function-color "&c&o" becomes §c§l on the market button: the italic code is not carried
        // and bold is added for function buttons.
        try (TestServer s = TestServer.start("item-icons.materials.BREAD", "url;;https://e.org/b.png",
                "item-icons.materials.BUNDLE", "none", "item-icons.fallback", "path;;textures/f",
                "item-icons.custom-model-data.DIAMOND_SWORD.7", "path;;textures/star", "button-style.function-color", "&c&o",
                "button-style.product-color", "&9&l", "button-style.functions.market.symbol", "M",
                "button-style.functions.market.image", "url;;https://e.org/m.png")) {
            s.run("join .Steve", ".Steve /globalmarketplusbedrock");
            List<ButtonComponent> main = s.form(".Steve").buttons();
            // Each button text opens with §r and the colour, then bold and the configured symbol
            // M, and closes with §r.
            assertEquals("§r§c§lM " + TestServer.text("form.main.button-market") + "§r", main.get(0).text());
            // The second main button has no configured image and gets a path image.
            assertEquals(List.of("URL https://e.org/m.png", "PATH textures/items/gold_ingot"),
                    List.of(image(main.get(0).image()), image(main.get(1).image())));
            s.run("click .Steve 0");
            Function<String, ButtonComponent> product = part -> s.form(".Steve").buttons().stream()
                    .filter(button -> ChatColor.stripColor(button.text()).contains(part)).findFirst().orElseThrow();
            // From product-color "&9&l" only the colour remains, with no bold.
            assertTrue(product.apply("diamond x16").text().startsWith("§r§9diamond x16"));
            // Diamond comes from the texture table at the 26.3 default, bread from its material
            // override, Star Blade from DIAMOND_SWORD custom model data 7, and bundle has no image
            // because of "none".
            assertEquals(Arrays.asList(url("26.3"), "URL https://e.org/b.png", "PATH textures/star", null),
                    Stream.of("diamond x16", "bread x32", "Star Blade", "bundle x1").map(part -> image(product.apply(part).image())).toList());
            s.config("button-style.symbols", false, "button-style.images", false);
            // Reload applies the new flags; the market button is then its bare text, and no button
            // has an image.
            s.run("console globalmarketplusbedrock reload", ".Steve /globalmarketplusbedrock");
            assertEquals(TestServer.text("form.main.button-market"), s.buttons(".Steve").get(0));
            assertTrue(s.form(".Steve").buttons().stream().allMatch(button -> button.image() == null));
        }
    }

    // With PlaceholderAPI the balance comes from its placeholder and %placeholders% in texts are resolved.
    @Test
    void placeholderApiFillsTheBalanceAndTexts() throws Exception {
        try (TestServer s = TestServer.startWithPlaceholderApi()) {
            // The title is edited in the language file on disk, so a reload is needed before the
            // form uses it.
            Path file = s.dataFolder().resolve("lang/" + GlobalMarketPlusBedrock.getInstance().lang().locale() + ".yml");
            YamlConfiguration texts = YamlConfiguration.loadConfiguration(file.toFile());
            texts.set("form.main.title", "Market of %player_name%");
            texts.save(file.toFile());
            s.run("console globalmarketplusbedrock reload", "join .Steve", ".Steve /globalmarketplusbedrock");
            assertEquals("Market of .Steve", s.form(".Steve").title());
            // The balance shows as the placeholder formats it (1,250.5 coins), not the bare 1250.5
            // that the store form shows.
            assertEquals(TestServer.text("form.main.content", "balance", "1,250.5 coins", "merchandises", "2", "mails", "4"),
                    s.form(".Steve").content());
        }
    }

    // Rules: image specs, lookup order model > material > fallback, "none" hides, legacy texture version upgrade.
    @Test
    void itemIconResolverParsesSpecsAndLooksUpInOrder() {
        // The type ignores case, surrounding spaces are trimmed, and only the first ";;" splits,
        // so the data may contain more.
        assertEquals("PATH textures/a", image(ItemIconResolver.parse("PaTh;;textures/a")));
        assertEquals("URL https://x.org/a;;b.png", image(ItemIconResolver.parse(" URL;; https://x.org/a;;b.png ")));
        // Rejected: no scheme, empty host, a non-https scheme, an unknown type, blank data, "none"
        // and null all parse to null.
        for (String bad : new String[] {"url;;x.org/a.png", "url;;https://", "url;;https:///a", "url;;ftp://x.org/a",
                "img;;textures/a", "path;; ", "none", null})
            assertNull(ItemIconResolver.parse(bad), bad);
        List<String> warnings = new ArrayList<>();
        // The material keys are lower-case here, so lookup ignores case: "paper" serves PAPER.
        ItemIconResolver icons = resolver(warnings, "item-icons.fallback", "path;;textures/f",
                "item-icons.materials.paper", "url;;https://e.org/p.png", "item-icons.materials.BREAD", "none",
                "item-icons.custom-model-data.paper.5", "path;;textures/m");
        // PAPER with model data 5 takes the model entry, and with 6 the material entry. DIAMOND
        // uses the table, BREAD is hidden despite its table entry, and EMERALD, in neither, gets
        // the fallback.
        assertEquals(Arrays.asList("PATH textures/m", "URL https://e.org/p.png", url("26.3"), null, "PATH textures/f"),
                Arrays.asList(image(icons.resolve("PAPER", 5)), image(icons.resolve("PAPER", 6)), image(icons.resolve("DIAMOND", null)),
                        image(icons.resolve("BREAD", null)), image(icons.resolve("EMERALD", null))));
        String v = "item-icons.auto.version";
        Function<Object[], String> diamond = settings -> image(resolver(warnings, settings).resolve("DIAMOND", null));
        // Both 1.20.4 and 1.21.11 are upgraded to 26.3. With upgrade-legacy-default off, 1.21.11
        // is used as given. A custom url-format receives the version unchanged and the material in
        // lower case.
        assertEquals(List.of(url("26.3"), url("26.3"), url("1.21.11"), "URL https://e.org/1.20.4/diamond.png"), List.of(
                diamond.apply(new Object[] {v, "1.20.4"}), diamond.apply(new Object[] {v, "1.21.11"}),
                diamond.apply(new Object[] {v, "1.21.11", "item-icons.auto.upgrade-legacy-default", false}),
                diamond.apply(new Object[] {v, "1.20.4", "item-icons.auto.url-format", "https://e.org/{version}/{material}.png"})));
    }

    // Rules: only colour codes of the configured colour, the bold flag, symbols, style carried over line breaks.
    @Test
    void buttonAppearanceStylesEveryLine() {
        YamlConfiguration config = new YamlConfiguration();
        // Of "&2&lX&" only the colour §2 is kept; bold comes from the separate function-bold flag,
        // which defaults on.
        config.set("button-style.function-color", "&2&lX&");
        config.set("button-style.functions.back.symbol", "&c<<");
        ButtonAppearance appearance = new ButtonAppearance(config);
        // The &c in the symbol and the &e in the text are both removed. Each line after \n starts
        // again with colour and bold, and the first line ends with §r.
        assertEquals("§r§2§l<< A§r\n§2§lB§r", appearance.function(ButtonKind.BACK, "&eA\nB"));
        // Product lines get the colour without bold.
        assertEquals("§r§2A§r\n§2B§r", appearance.product("A\nB"));
        config.set("button-style.function-bold", false);
        config.set("button-style.symbols", false);
        // With bold and symbols off, only the colour and the closing §r are left.
        assertEquals("§r§2A§r", new ButtonAppearance(config).function(ButtonKind.BACK, "A"));
    }

    static String url(String version) {
        // Fills the default URL's {version} and {path} with the texture-table path of DIAMOND.
        return "URL " + ItemIconResolver.DEFAULT_URL.replace("{version}", version).replace("{path}", "item/diamond");
    }

    static String image(FormImage image) {
        return image == null ? null : image.type() + " " + image.data();
    }

    static ItemIconResolver resolver(List<String> warnings, Object... settings) {
        YamlConfiguration config = new YamlConfiguration();
        // Settings alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        return new ItemIconResolver(config, () -> new ByteArrayInputStream(
                "DIAMOND: item/diamond\nBREAD: item/bread\n".getBytes(StandardCharsets.UTF_8)), warnings::add);
    }
}
