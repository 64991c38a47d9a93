// Stand-in for Minecraft's VertexSorting: how translucent quads are ordered before drawing.
package com.mojang.blaze3d.vertex;

public enum VertexSorting {
    DISTANCE_TO_ORIGIN, ORTHOGRAPHIC_Z
}
