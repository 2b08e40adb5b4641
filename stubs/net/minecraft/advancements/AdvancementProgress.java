// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> obtained = new HashSet<String>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    /** False for a criterion the advancement lacks or one already obtained. */
    public boolean grantCriterion(String criterion) {
        return criteria.contains(criterion) && obtained.add(criterion);
    }

    public boolean isDone() {
        return !criteria.isEmpty() && obtained.containsAll(criteria);
    }
}
