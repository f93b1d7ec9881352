package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for the loader's paths: whoever launches the game sets its directory; config lies in it. */
public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDirectory;

    public static void loadAbsolutePaths(Path gameDirectory) {
        FMLPaths.gameDirectory = gameDirectory;
    }

    public Path get() {
        return gameDirectory.resolve("config");
    }
}
