package net.minecraft;

/** Stand-in for the game's constants: only the running game's data version. */
public final class SharedConstants {
    public static WorldVersion getCurrentVersion() {
        return new WorldVersion(new DataVersion(4440));
    }

    public record WorldVersion(DataVersion dataVersion) {
    }

    public record DataVersion(int version) {
    }
}
