// Stand-in for Minecraft's EntityModelSet: the baked entity model parts; the stand-in draws entities as boxes and holds none.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
