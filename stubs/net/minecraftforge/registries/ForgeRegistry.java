// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

// a plain id -> value map; the class holding its vanilla constants (which register themselves) is loaded before the first lookup
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Class<?> vanilla;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
    private boolean vanillaLoaded;

    ForgeRegistry(ResourceLocation name, Class<?> vanilla, ResourceLocation defaultKey) {
        this.name = name;
        this.vanilla = vanilla;
        this.defaultKey = defaultKey;
    }

    ResourceLocation name() { return name; }

    @Override
    public void register(ResourceLocation key, V value) {
        if (values.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        values.put(key, value);
        keys.put(value, key);
    }

    @Override
    public V getValue(ResourceLocation key) {
        loadVanilla();
        V v = values.get(key);
        return v == null && defaultKey != null ? values.get(defaultKey) : v;
    }

    @Override
    public ResourceLocation getKey(V value) {
        loadVanilla();
        return keys.get(value);
    }

    @Override
    public Iterator<V> iterator() {
        loadVanilla();
        return values.values().iterator();
    }

    private void loadVanilla() {
        if (vanillaLoaded || vanilla == null) return;
        vanillaLoaded = true;
        try {
            Class.forName(vanilla.getName(), true, vanilla.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
