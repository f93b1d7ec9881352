package net.minecraft.server.packs.repository;

/** Stand-in for an installed resource pack: only whether it suits the running game. */
public record Pack(boolean compatible) {
    public Compatibility getCompatibility() {
        return () -> compatible;
    }

    public interface Compatibility {
        boolean isCompatible();
    }
}
