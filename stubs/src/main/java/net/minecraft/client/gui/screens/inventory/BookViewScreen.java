// Stand-in for Minecraft's BookViewScreen: a read-only book of text pages.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class BookViewScreen extends Screen {
    private final BookAccess book;

    public BookViewScreen(BookAccess book) {
        // This stub titles the screen "Book"; the game's own book screen passes an empty title.
        super(Component.literal("Book"));
        this.book = book;
    }

    @Override
    public String describe() {
        return "book, " + book.getPageCount() + " pages, page 1: " + book.getPage(0).getString();
    }

    public record BookAccess(List<Component> pages) {
        public int getPageCount() {
            return pages.size();
        }

        /** An empty page past either end. */
        public Component getPage(int index) {
            return index >= 0 && index < pages.size() ? pages.get(index) : Component.empty();
        }
    }
}
