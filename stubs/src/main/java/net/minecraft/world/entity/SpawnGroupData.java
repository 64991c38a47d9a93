// Stand-in for Minecraft's SpawnGroupData: shared data of creatures spawned together.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
