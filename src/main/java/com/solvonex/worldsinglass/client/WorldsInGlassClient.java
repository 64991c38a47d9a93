/*
 * Client-only entry point for the mod. It registers the configuration screen and fills static
 * hooks that GlobeItem and GlobeClientHooks hold, so common code can read the shift key and open
 * the handbook. It then calls IconExport.registerIfAsked.
 */
package com.solvonex.worldsinglass.client;

import com.solvonex.worldsinglass.GlobeClientHooks;
import com.solvonex.worldsinglass.GlobeItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = "worldsinglass", dist = Dist.CLIENT)
public class WorldsInGlassClient {
    public WorldsInGlassClient(ModContainer container) {
        // NeoForge's generic ConfigurationScreen serves as the mod's config screen.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // Shift state can only be read on the client.
        GlobeItem.shiftDown = Screen::hasShiftDown;
        GlobeClientHooks.openHandbook = WorldsInGlassClient::openHandbook;

        IconExport.registerIfAsked();
    }

    private static void openHandbook() {
        List<Component> pages = new ArrayList<>();
        // Builds pages from the translation keys worldsinglass.handbook.page.1 through page.16,
        // one per page in order.
        for (int i = 1; i <= 16; i++) {
            pages.add(Component.translatable("worldsinglass.handbook.page." + i));
        }
        Minecraft.getInstance().setScreen(new BookViewScreen(new BookViewScreen.BookAccess(pages)));
    }
}
