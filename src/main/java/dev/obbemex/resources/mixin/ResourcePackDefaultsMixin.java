/*
 * Hooks the start of the game's selected-pack loading and reads a JSON array of pack ids from the
 * loader's config directory. It rewrites the options' pack list through PackSelectionPolicy, using
 * the pack repository to decide which managed ids count as available. Those ids are also removed
 * from the rejected list so they load. A missing config file leaves everything untouched, and a
 * malformed or unreadable one is only logged.
 */
package dev.obbemex.resources.mixin;

import com.google.gson.Gson;

import dev.obbemex.resources.PackSelectionPolicy;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Before the selected resource packs are loaded, enables the managed packs
 * listed in the config file if they are present and compatible, keeping the
 * rest of the player's selection and order.
 */
@Mixin(targets = "net.minecraft.client.Options", remap = false)
public abstract class ResourcePackDefaultsMixin {
    @Shadow public List<String> resourcePacks;
    @Shadow public List<String> incompatibleResourcePacks;

    @Inject(method = "loadSelectedResourcePacks", at = @At("HEAD"), remap = false)
    private void obbemex$enableManagedPacks(PackRepository repository, CallbackInfo callback) {
        Logger logger = LoggerFactory.getLogger("o2-smp Resource Pack Defaults");
        Path file = FMLPaths.CONFIGDIR.get().resolve("o2-resourcepacks.json");
        // Without the config file the method returns early, so no pack is managed and the player's
        // selection stays as it is.
        if (!Files.isRegularFile(file)) {
            return;
        }

        try (BufferedReader reader = Files.newBufferedReader(file)) {
            String[] managed = new Gson().fromJson(reader, String[].class);
            // Gson can return null, for example for a JSON null, and any null or blank entry
            // rejects the whole list rather than being skipped.
            if (managed == null || Arrays.stream(managed).anyMatch(id -> id == null || id.isBlank())) {
                logger.warn("Ignoring invalid managed resource-pack list: {}", file);
                return;
            }

            List<String> managedPacks = Arrays.asList(managed);
            // An id counts as available only if the repository knows it and reports it as
            // compatible; each rejected id is logged with a warning.
            List<String> selected = PackSelectionPolicy.apply(resourcePacks, managedPacks, id -> {
                Pack pack = repository.getPack(id);
                if (pack == null || !pack.getCompatibility().isCompatible()) {
                    logger.warn("Managed resource pack missing or incompatible: {}", id);
                    return false;
                }
                return true;
            });

            // Managed defaults are mandatory even if the player earlier
            // rejected one; no other player-owned order is changed.
            for (String pack : managedPacks) {
                if (selected.contains(pack)) {
                    incompatibleResourcePacks.remove(pack);
                }
            }
            resourcePacks = selected;
            // Only the managed ids that ended up selected are logged, in their selection order.
            logger.info("Enabled managed resource packs: {}", selected.stream().filter(managedPacks::contains).toList());
        } catch (IOException | RuntimeException error) {
            logger.error("Could not apply managed resource-pack defaults; keeping player settings", error);
        }
    }
}
