// Stand-in for Minecraft's Advancement: its title and the criteria it needs.
package net.minecraft.advancements;

import java.util.Set;

public class Advancement {
    private final String title;
    private final Set<String> criteria;

    public Advancement(String title, Set<String> criteria) {
        this.title = title;
        this.criteria = criteria;
    }

    public String getTitle() {
        return title;
    }

    public Set<String> getCriteria() {
        return criteria;
    }
}
