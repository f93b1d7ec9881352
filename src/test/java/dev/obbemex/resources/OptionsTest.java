/*
 * Checks what the mixin configs applied by LoaderExample.start do to Options: writing initial
 * options for a new game, and ordering, dropping and checking the packs in options.txt against
 * config/o2-resourcepacks.json. Each test gets a fresh game directory; start runs once before any
 * test builds Options.
 */
package dev.obbemex.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.client.Options;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Options stays out of signatures: JUnit would load it before the start. */
class OptionsTest {
    @TempDir Path game;

    @BeforeAll
    static void start() throws IOException {
        LoaderExample.start();
    }

    @Test
    void initialOptionsAreWrittenOnlyForANewGameAndReadByTheSameLoad() throws IOException {
        // The stub Options writes no file, so options.txt here comes from the applied mixins
        // before load reads it; the stub's data version 4440 gives the first line version:4440.
        var options = new Options(game.toFile());
        Path file = game.resolve("options.txt");
        assertEquals("version:" + SharedConstants.getCurrentVersion().dataVersion().version()
                + "\nfov:0.75\nsoundCategory_master:0.5\nsoundCategory_music:0.0\nguiScale:3\n", Files.readString(file));
        assertEquals("3", options.values.get("guiScale"));

        // An existing file is read but not rewritten.
        Files.writeString(file, "fov:1.0");
        new Options(game.toFile());
        assertEquals("fov:1.0", Files.readString(file));
    }

    @Test
    void managedPacksFollowThePlayersOwn() throws IOException {
        // file/o2 moves to the end in config order, the uninstalled file/gone falls out, and the
        // now compatible file/o2 leaves the incompatible list.
        assertEquals(List.of(List.of("vanilla", "file/mine", "file/o2"), List.of()),
                select("[\"file/o2\", \"file/gone\"]", true));
    }

    @Test
    void invalidListsAndIncompatiblePacksLeaveTheSelection() throws IOException {
        // No file, empty text, a blank id, a null entry and unclosed JSON each keep options.txt's
        // order; the config doubles as the failure message.
        for (String config : Arrays.asList(null, "", "[\"file/o2\", \" \"]", "[null]", "[\"file/o2\"")) {
            assertEquals(List.of("vanilla", "file/o2", "file/mine"), select(config, true).get(0), config);
        }
        // An incompatible managed pack stays out of the selection and stays marked incompatible.
        assertEquals(List.of(List.of("vanilla", "file/mine"), List.of("file/o2")), select("[\"file/o2\"]", false));
    }

    @Test
    void managedPacksFollowInConfigOrderAndCollapse() {
        // m1 and m2 leave their places and follow a and b in first-seen config order: m2, m1, m2
        // collapses to m2, m1.
        assertEquals(List.of("a", "b", "m2", "m1"),
                PackSelectionPolicy.apply(List.of("a", "m1", "b"), List.of("m2", "m1", "m2"), id -> true));
    }

    private List<List<String>> select(String config, boolean o2Compatible) throws IOException {
        Path file = game.resolve("config/o2-resourcepacks.json");
        // One test may call this several times in the same directory, so the previous config goes
        // first; null means no config file.
        Files.deleteIfExists(file);
        if (config != null) {
            Files.createDirectories(game.resolve("config"));
            Files.writeString(file, config);
        }
        Files.writeString(game.resolve("options.txt"),
                "resourcePacks:[\"vanilla\",\"file/o2\",\"file/mine\"]\nincompatibleResourcePacks:[\"file/o2\"]");
        var repository = new PackRepository(Map.of("vanilla", new Pack(true), "file/o2", new Pack(o2Compatible),
                "file/mine", new Pack(true)));
        FMLPaths.loadAbsolutePaths(game);
        var options = new Options(game.toFile());
        options.loadSelectedResourcePacks(repository);
        return List.of(repository.getSelectedIds(), options.incompatibleResourcePacks);
    }
}
