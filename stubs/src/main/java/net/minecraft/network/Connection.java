// Stand-in for Minecraft's Connection: the network link; the host delivers packets directly.
package net.minecraft.network;

public class Connection {
}
