/*
 * Boots Mixin with this class as its service, registers each mixin config named in
 * META-INF/neoforge.mods.toml, and installs an agent that passes every class loaded afterwards
 * through Mixin's transformer. Mixin hands the service a transformer factory through offer and a
 * phase consumer through wire; both go into static fields that the static start reads once
 * initialisation is done. Class bytes come straight from the classpath, and global properties live
 * in a static map.
 */
package dev.obbemex.resources;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.minecraft.client.Options;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.loading.FMLPaths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

/**
 * Does the loader's part: as the game's classes load, applies the mixin configs that
 * META-INF/neoforge.mods.toml names. main(gameDirectory, installedPackId...) then plays the game's.
 */
public class LoaderExample extends MixinServiceAbstract implements IGlobalPropertyService, IClassBytecodeProvider {
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
    private static IMixinTransformerFactory transformerFactory;
    private static IConsumer<Phase> phaseConsumer;

    /**
     * args[0] is the game directory; each later argument names an installed pack, and every one is
     * made compatible.
     */
    public static void main(String[] args) throws IOException {
        start();
        Map<String, Pack> installed = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            installed.put(args[i], new Pack(true));
        }
        PackRepository repository = new PackRepository(installed);
        FMLPaths.loadAbsolutePaths(Path.of(args[0]));
        new Options(Path.of(args[0]).toFile()).loadSelectedResourcePacks(repository);
        System.out.println("Selected resource packs: " + repository.getSelectedIds());
    }

    /** Call once, before the game's options class first loads. */
    public static void start() throws IOException {
        // transformerFactory and phaseConsumer are set only through offer and wire, which Mixin
        // calls on its service, so they must be set by the time the phase change and
        // createTransformer below run.
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try (InputStream metadata = resource("META-INF/neoforge.mods.toml")) {
            // Lines are split on \n alone, so a Windows line end leaves a trailing \r, which falls
            // outside the quoted name taken below.
            for (String line : new String(metadata.readAllBytes()).split("\n")) {
                // Only [[mixins]] entries have a config key.
                if (line.startsWith("config")) {
                    // Takes the text between the first two double quotes: config =
                    // "example.mixins.json" splits into config = , example.mixins.json and an
                    // empty tail. Indented keys do not start with config and are skipped.
                    Mixins.addConfiguration(line.split("\"")[1]);
                }
            }
        }
        // Moves Mixin to its default phase so the configs added above are selected before any
        // class is transformed.
        phaseConsumer.accept(Phase.DEFAULT);
        var transformer = transformerFactory.createTransformer();
        // The transformer acts on classes defined from now on; classes already loaded keep their
        // bytes.
        ByteBuddyAgent.install().addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> type, ProtectionDomain domain, byte[] bytes) {
                // A null name, which the JVM can pass for generated classes, returns null and
                // leaves the bytes as they are; other names arrive slash-separated and are dotted
                // for Mixin, given as both name and transformed name.
                return name == null ? null : transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            }
        });
    }

    private static InputStream resource(String name) {
        return LoaderExample.class.getClassLoader().getResourceAsStream(name);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws IOException {
        // Maps a dotted name to its class file on the classpath, a.b.C to a/b/C.class, and parses
        // it into a tree with the given reader flags.
        try (InputStream bytes = resource(name.replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, flags);
            return node;
        }
    }

    @Override
    public void offer(IMixinInternal internal) {
        // The factory is kept for start; every offer, that one too, still reaches the base class.
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
        super.offer(internal);
    }

    @Override
    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        // Also kept statically so the static start can reach it.
        LoaderExample.phaseConsumer = phaseConsumer;
    }

    @Override public ClassNode getClassNode(String name) throws IOException { return getClassNode(name, true, 0); }
    @Override public ClassNode getClassNode(String name, boolean run) throws IOException { return getClassNode(name, run, 0); }
    @Override public String getName() { return "LoaderExample"; }
    @Override public boolean isValid() { return true; }
    @Override public IClassProvider getClassProvider() { return null; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public List<String> getPlatformAgents() { return List.of(); }
    @Override public ContainerHandleVirtual getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return resource(name); }

    /**
     * As a record, keys with the same name are equal, so a value set under one resolveKey result
     * is found under another for that name.
     */
    private record Key(String name) implements IPropertyKey {
    }

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @Override public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(key, value); }
    @Override public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }
    @SuppressWarnings("unchecked")
    @Override public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) PROPERTIES.getOrDefault(key, defaultValue); }
    @Override public String getPropertyString(IPropertyKey key, String defaultValue) { return getProperty(key, defaultValue); }
}
