// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.client.event;

import java.util.Set;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

/** The entity renderers of the client's entity render dispatcher. */
public abstract class EntityRenderersEvent extends Event {
    protected final EntityRenderDispatcher dispatcher;

    protected EntityRenderersEvent(EntityRenderDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Gives entity types their renderers. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        public RegisterRenderers(EntityRenderDispatcher dispatcher) {
            super(dispatcher);
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                EntityRendererProvider<T> provider) {
            dispatcher.register(type, provider);
        }
    }

    /** Lets mods add layers to the built renderers: the player skins' and the entity types'. */
    public static class AddLayers extends EntityRenderersEvent {
        public AddLayers(EntityRenderDispatcher dispatcher) {
            super(dispatcher);
        }

        /** The player skin models ("default", "slim"). */
        public Set<String> getSkins() {
            return dispatcher.playerRenderers.keySet();
        }

        public LivingEntityRenderer<?, ?> getSkin(String skin) {
            return dispatcher.playerRenderers.get(skin);
        }

        /** The type's renderer when it draws a living entity, else null. */
        public LivingEntityRenderer<?, ?> getRenderer(EntityType<?> type) {
            EntityRenderer<?> r = dispatcher.renderers.get(type);
            return r instanceof LivingEntityRenderer<?, ?> living ? living : null;
        }
    }
}
