/*
 * Writes a fixed set of starting options to a file only when nothing exists at that path, and
 * returns whether it wrote the file.
 */
package dev.obbemex.resources;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** Creates options once and never owns subsequent runtime changes. */
public final class InitialOptionsPolicy {
    private InitialOptionsPolicy() {
    }

    public static boolean seedIfMissing(Path optionsFile, int dataVersion) throws IOException {
        // NOFOLLOW_LINKS makes a symbolic link count as existing even when its target is missing,
        // so the link is left alone.
        if (Files.exists(optionsFile, LinkOption.NOFOLLOW_LINKS)) {
            return false;
        }
        String content = "version:" + dataVersion
                + "\nfov:0.75"
                + "\nsoundCategory_master:0.5"
                + "\nsoundCategory_music:0.0"
                + "\nguiScale:3\n";
        try {
            // CREATE_NEW makes the write fail if the file appeared after the check above, and that
            // case returns false instead of overwriting the file.
            Files.writeString(optionsFile, content,
                    StandardOpenOption.CREATE_NEW,
                    StandardOpenOption.WRITE);
            return true;
        } catch (FileAlreadyExistsException ignored) {
            return false;
        }
    }
}
