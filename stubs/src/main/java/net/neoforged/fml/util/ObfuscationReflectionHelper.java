// Stand-in for NeoForge's ObfuscationReflectionHelper: sets a private field by name.
package net.neoforged.fml.util;

import java.lang.reflect.Field;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {}

    public static <T, E> void setPrivateValue(Class<? super T> owner, T instance, E value, String fieldName) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(instance, value);
        } catch (ReflectiveOperationException e) {
            // NeoForge throws UnableToFindFieldException or UnableToAccessFieldException instead.
            throw new IllegalStateException("Unable to set field " + fieldName + " of " + owner.getName(), e);
        }
    }
}
