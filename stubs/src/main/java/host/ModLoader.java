// Part of the host that stands in for NeoForge's loader: finds the mods, constructs them and fires their setup events.
package host;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** A mod as the loader sees it: its id, the folder or jar it came from, and its container. */
public final class ModLoader {
    public record LoadedMod(String modId, Path root, ModContainer container, List<Class<?>> annotated) {
    }

    private final List<LoadedMod> mods = new ArrayList<>();

    public List<LoadedMod> mods() {
        return mods;
    }

    /** Finds every mod that ships a META-INF/neoforge.mods.toml and constructs its @Mod classes for the client. */
    public void load() {
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            // Mods are constructed in the order their files turn up on the class path, without the
            // sorting by declared dependencies that FML does.
            for (URL url : Collections.list(tomls)) {
                Path root = rootOf(url);
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = new TomlParser().parse(in);
                }
                List<Config> entries = toml.get("mods");
                for (Config entry : entries) {
                    String modId = entry.get("modId");
                    LoadedMod mod = new LoadedMod(modId, root, new ModContainer(modId, BusBuilder.builder().build()), scan(root));
                    mods.add(mod);
                    construct(mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path rootOf(URL url) throws IOException {
        String text = url.toString();
        if (text.startsWith("jar:")) {
            return Path.of(URI.create(text.substring(4, text.indexOf("!/"))));
        }
        return Path.of(URI.create(text)).getParent().getParent();
    }

    /** Walks a mod folder or jar; the visitor gets each file's path relative to the root. */
    public static void walk(Path root, String folder, java.util.function.BiConsumer<String, Path> visitor) {
        try {
            if (Files.isDirectory(root)) {
                walkTree(root, root.resolve(folder), visitor);
            } else {
                try (FileSystem jar = FileSystems.newFileSystem(root)) {
                    Path top = jar.getPath("/");
                    walkTree(top, top.resolve(folder), visitor);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void walkTree(Path root, Path start, java.util.function.BiConsumer<String, Path> visitor) throws IOException {
        if (!Files.exists(start)) return;
        try (Stream<Path> files = Files.walk(start)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                visitor.accept(root.relativize(file).toString().replace('\\', '/'), file);
            }
        }
    }

    /** The classes carrying a loader annotation, found by reading class files without loading them. */
    private static List<Class<?>> scan(Path root) {
        List<String> names = new ArrayList<>();
        walk(root, "", (name, file) -> {
            if (!name.endsWith(".class")) return;
            try {
                boolean[] marked = {false};
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        marked[0] |= descriptor.startsWith("Lnet/neoforged/fml/common/")
                                || descriptor.startsWith("Lnet/neoforged/neoforge/gametest/");
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (marked[0]) names.add(name.substring(0, name.length() - 6).replace('/', '.'));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    /** Constructs the @Mod classes (common ones first), then registers the @EventBusSubscriber classes. */
    private static void construct(LoadedMod mod) {
        List<Class<?>> entries = new ArrayList<>();
        for (Class<?> c : mod.annotated()) {
            Mod annotation = c.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(mod.modId()) && Arrays.asList(annotation.dist()).contains(Dist.CLIENT)) {
                entries.add(c);
            }
        }
        entries.sort((a, b) -> Integer.compare(a.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0,
                b.getAnnotation(Mod.class).dist().length == 1 ? 1 : 0));
        for (Class<?> c : entries) {
            try {
                Constructor<?> constructor = c.getConstructors()[0];
                Object[] args = Arrays.stream(constructor.getParameterTypes()).map(type -> type == IEventBus.class
                        ? mod.container().getEventBus() : type == ModContainer.class ? mod.container() : Dist.CLIENT).toArray();
                constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct " + c.getName(), e);
            }
        }
        for (Class<?> c : mod.annotated()) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            (subscriber.bus() == EventBusSubscriber.Bus.MOD ? mod.container().getEventBus() : NeoForge.EVENT_BUS).register(c);
        }
    }

    public void postModBus(Event event) {
        for (LoadedMod mod : mods) mod.container().getEventBus().post(event);
    }

    /** Loads config/<modid>-<type>.toml for each registered config, writing it with its defaults when missing. */
    public void loadConfigs(Path gameDir) {
        for (LoadedMod mod : mods) {
            for (ModConfig config : mod.container().getConfigs()) {
                // Every config, server ones included, is read at boot from the game folder's
                // config directory; FML reads server configs per world from its serverconfig
                // folder when a server starts.
                Path file = gameDir.resolve("config").resolve(config.getFileName());
                try {
                    CommentedConfig data = Files.exists(file) ? new TomlParser().parse(file, (p, f) -> false)
                            : CommentedConfig.inMemory();
                    if (config.spec().acceptConfig(data) || !Files.exists(file)) {
                        Files.createDirectories(file.getParent());
                        new TomlWriter().write(data, file, com.electronwill.nightconfig.core.io.WritingMode.REPLACE);
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
    }

    /** Every data file of one kind across the mods, as (namespace:path, file). */
    public void dataFiles(String kind, String extension, java.util.function.BiConsumer<net.minecraft.resources.ResourceLocation, Path> visitor) {
        for (LoadedMod mod : mods) {
            walk(mod.root(), "data", (name, file) -> {
                // Only data inside the mods' own roots is read; the game also loads vanilla data
                // and the world's datapacks, where later packs override earlier ones.
                String[] parts = name.split("/", 4);
                if (parts.length == 4 && parts[2].equals(kind) && name.endsWith(extension)) {
                    String path = parts[3].substring(0, parts[3].length() - extension.length());
                    visitor.accept(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(parts[1], path), file);
                }
            });
        }
    }
}
