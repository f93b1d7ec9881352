/*
 * Merges managed pack ids into a player's pack list, keeping the player's order and dropping
 * duplicates.
 */
package dev.obbemex.resources;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

/** Applies default selection only to managed packs which are still installed. */
public final class PackSelectionPolicy {
    private PackSelectionPolicy() {
    }

    public static List<String> apply(List<String> selectedPacks,
                                     List<String> managedPacks,
                                     Predicate<String> available) {
        LinkedHashSet<String> result = new LinkedHashSet<>(selectedPacks);
        // Removing managed ids first moves each available one to the end, in managed order, and
        // leaves unavailable ones deselected; selected [a, m, b] with m available gives [a, b, m].
        result.removeAll(managedPacks);
        for (String managedPack : managedPacks) {
            if (available.test(managedPack)) {
                result.add(managedPack);
            }
        }
        return new ArrayList<>(result);
    }
}
