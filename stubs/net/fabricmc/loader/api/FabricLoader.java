// Stand-in for Fabric Loader: only the config directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;

@FunctionalInterface
public interface FabricLoader {
    /** The game directory; the working directory when unset. */
    String GAME_DIR_PROPERTY = "fabric.gameDir";

    Path getConfigDir();

    static FabricLoader getInstance() {
        return () -> Path.of(System.getProperty(GAME_DIR_PROPERTY, "")).toAbsolutePath().resolve("config");
    }
}
