package dev.obbemex.resources.mixin;

import dev.obbemex.resources.InitialOptionsPolicy;

import java.io.File;
import java.io.IOException;

import net.minecraft.SharedConstants;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs at the start of option loading and writes initial settings only when
 * the options file is missing. It never modifies existing files and therefore
 * never owns future player changes.
 */
@Mixin(targets = "net.minecraft.client.Options", remap = false)
public abstract class InitialOptionsMixin {
    @Shadow @Final private File optionsFile;

    /**
     * Injected at HEAD, so the seeded file is written before this same load call reads it.
     */
    @Inject(method = "load", at = @At("HEAD"), remap = false)
    private void obbemex$seedOnlyNewInstances(CallbackInfo callback) {
        try {
            // The version line carries the running game's data version.
            if (InitialOptionsPolicy.seedIfMissing(optionsFile.toPath(),
                    SharedConstants.getCurrentVersion().dataVersion().version())) {
                LoggerFactory.getLogger("o2-smp Initial Options")
                        .info("Applied initial settings to new options.txt; future changes belong to the player");
            }
        } catch (IOException | RuntimeException error) {
            LoggerFactory.getLogger("o2-smp Initial Options")
                    .warn("Could not seed initial options; keeping vanilla option loading", error);
        }
    }
}
