/*
 * Unlike the game's Options, loadSelectedResourcePacks hands resourcePacks to the repository
 * unchanged, without dropping missing or incompatible packs.
 */
package net.minecraft.client;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.repository.PackRepository;

/** Stand-in for the game's options: loads options.txt, one key:value a line, and hands the selected packs on. */
public class Options {
    private final File optionsFile;
    public List<String> resourcePacks = new ArrayList<>();
    public List<String> incompatibleResourcePacks = new ArrayList<>();
    public final Map<String, String> values = new HashMap<>();

    public Options(File gameDirectory) {
        optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    @SuppressWarnings("unchecked")
    public void load() {
        if (!optionsFile.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                String[] pair = line.split(":", 2);
                values.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        resourcePacks = new Gson().fromJson(values.getOrDefault("resourcePacks", "[]"), ArrayList.class);
        incompatibleResourcePacks = new Gson().fromJson(values.getOrDefault("incompatibleResourcePacks", "[]"), ArrayList.class);
    }

    public void loadSelectedResourcePacks(PackRepository repository) {
        repository.setSelected(resourcePacks);
    }
}
