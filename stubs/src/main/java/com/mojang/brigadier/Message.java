// Stand-in for brigadier's Message: any text an error can carry (the game's Component is one).
package com.mojang.brigadier;

@FunctionalInterface
public interface Message {
    String getString();
}
