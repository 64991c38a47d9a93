package com.solvonex.worldsinglass;

import host.Console;
import host.Host;
import host.Trace;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The mod booted once on the host for the whole test run, as the program joins it; every test
 * gets a fresh world and plays it through console lines.
 */
public final class Game {
    private static Host host;
    private static Console console;

    private Game() {}

    /** A new world with the player standing in the overworld, creative, and an empty trace. */
    public static Host fresh() {
        try {
            if (host == null) {
                Trace.printTo(line -> {});
                host = new Host(Files.createTempDirectory("worldsinglass"));
                host.boot();
            } else {
                host.stopServer();
                deleteTree(host.gameDir.resolve("world"));
                deleteTree(host.gameDir.resolve("schematics"));
            }
            host.startServer();
            console = new Console(host);
            Trace.clear();
            return host;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Host host() {
        return host;
    }

    /** Runs console lines and returns what they printed. */
    public static List<String> run(String... lines) {
        int from = Trace.lines().size();
        for (String line : lines) console.run(line);
        List<String> printed = List.copyOf(Trace.lines().subList(from, Trace.lines().size()));
        // A line the game could not run is a broken job, never an expected answer.
        for (String line : printed) {
            if (line.startsWith("error:")) throw new AssertionError(line);
        }
        return printed;
    }

    /** The printed lines containing the text. */
    public static List<String> lines(List<String> printed, String text) {
        return printed.stream().filter(l -> l.contains(text)).toList();
    }

    public static ServerLevel overworld() {
        return host.server.overworld();
    }

    public static ServerLevel pocket() {
        return host.server.getLevel(GlobeSpace.LEVEL);
    }

    public static BlockState state(int x, int y, int z) {
        return overworld().getBlockState(new BlockPos(x, y, z));
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T be(int x, int y, int z) {
        return (T) overworld().getBlockEntity(new BlockPos(x, y, z));
    }

    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> T clientBe(int x, int y, int z) {
        return (T) host.mc.level.getBlockEntity(new BlockPos(x, y, z));
    }

    /** A fresh world whose globes' saved data is the given tag, read back as a saved world's is. */
    static Host freshWithSavedGlobes(net.minecraft.nbt.CompoundTag data) throws IOException {
        fresh().stopServer();
        net.minecraft.nbt.CompoundTag file = new net.minecraft.nbt.CompoundTag();
        file.put("data", data);
        Files.createDirectories(host.worldDir().resolve("data"));
        net.minecraft.nbt.NbtIo.writeCompressed(file, host.worldDir().resolve("data/worldsinglass_globes.dat"));
        host.startServer();
        return host;
    }

    static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
