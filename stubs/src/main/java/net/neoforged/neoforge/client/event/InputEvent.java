// Stand-in for NeoForge's InputEvent: game-bus events for mouse buttons and the attack/use/pick keys.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button, action, modifiers;

        protected MouseButton(int button, int action, int modifiers) {
            this.button = button;
            this.action = action;
            this.modifiers = modifiers;
        }

        public int getButton() {
            return button;
        }

        public int getAction() {
            return action;
        }

        public int getModifiers() {
            return modifiers;
        }

        /** Before the game handles the click; cancelling stops it. */
        public static class Pre extends MouseButton implements ICancellableEvent {
            public Pre(int button, int action, int modifiers) {
                super(button, action, modifiers);
            }
        }
    }

    /** The attack, use or pick key was pressed; cancelling stops the game's own handling. */
    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final InteractionHand hand;
        private final boolean useItem;
        private boolean swingHand = true;

        /**
         * Takes a plain use-item flag, where NeoForge takes the KeyMapping and derives isAttack,
         * isUseItem and isPickBlock from it.
         */
        public InteractionKeyMappingTriggered(int button, InteractionHand hand, boolean useItem) {
            this.button = button;
            this.hand = hand;
            this.useItem = useItem;
        }

        public int getButton() {
            return button;
        }

        public boolean isUseItem() {
            return useItem;
        }

        public InteractionHand getHand() {
            return hand;
        }

        public void setSwingHand(boolean swing) {
            this.swingHand = swing;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }
    }
}
