// Stand-in for the Create mod's schematic item and the two string components that name its file and owner.
package host;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

final class CreateStandIn {
    private CreateStandIn() {}

    /** create:schematic, and create:schematic_file / create:schematic_owner holding plain text. */
    static void register() {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", "schematic"),
                new Item(new Item.Properties().stacksTo(1)));
        for (String name : new String[] {"schematic_file", "schematic_owner"}) {
            Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("create", name),
                    DataComponentType.<String>builder().persistent(DataComponents.STRING).build());
        }
    }
}
