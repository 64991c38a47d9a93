// Stand-in for Minecraft's StructureProcessorType: the registered kind of a structure processor.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public interface StructureProcessorType<P extends StructureProcessor> {
    StructureProcessorType<StructureProcessor> NOP = new StructureProcessorType<>() {
    };
}
