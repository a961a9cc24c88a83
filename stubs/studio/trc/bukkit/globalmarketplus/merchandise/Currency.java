// Stand-in for the market plug-in's API (no registry serves it): only the members this project calls.
package studio.trc.bukkit.globalmarketplus.merchandise;

/** A currency other than the default one, known by its name (e.g. "Gems"). */
public class Currency {
    private final String name;

    public Currency(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
