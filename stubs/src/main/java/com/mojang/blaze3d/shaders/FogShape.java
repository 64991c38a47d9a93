// Stand-in for Minecraft's FogShape: whether fog grows with distance in all directions or only sideways.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE, CYLINDER
}
