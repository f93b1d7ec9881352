package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** Stand-in for the game's pack repository: the installed packs by id and the selection handed to it. */
public class PackRepository {
    private final Map<String, Pack> installed;
    private List<String> selected = List.of();

    public PackRepository(Map<String, Pack> installed) {
        this.installed = installed;
    }

    public Pack getPack(String id) {
        return installed.get(id);
    }

    public void setSelected(Collection<String> ids) {
        selected = List.copyOf(ids);
    }

    public List<String> getSelectedIds() {
        return selected;
    }
}
