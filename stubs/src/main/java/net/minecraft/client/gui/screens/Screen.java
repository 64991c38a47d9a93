// Stand-in for Minecraft's Screen: a menu with a title; the host describes it instead of drawing it.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class Screen {
    /** Whether Shift is held; the host sets it. */
    public static boolean shiftDown;
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    /** What Minecraft.setScreen prints for this screen. */
    public String describe() {
        return title.getString();
    }
}
