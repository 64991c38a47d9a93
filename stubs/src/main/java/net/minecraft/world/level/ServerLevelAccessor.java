// Stand-in for Minecraft's ServerLevelAccessor: a server world that creatures can be spawned into.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
