// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.registries.GameData;

// the host's mod loading: construct the @Mod class, subscribe its EventBusSubscribers, fire the registration events
public class ModLoader {
    public static void load(Class<?> modClass, Dist dist) {
        String modId = modClass.getAnnotation(Mod.class).value();
        if (ModList.get().isLoaded(modId)) {
            if (FMLEnvironment.dist != dist) throw new IllegalStateException(modId + " is already loaded on " + FMLEnvironment.dist);
            return;
        }
        FMLEnvironment.dist = dist;
        // the stand-in does not read META-INF/mods.toml: the display name is the mod id
        ModList.get().add(modId, new ModContainer(new ModInfo(modId)));
        // playerAnimator's stand-in is on the class path and it is a client-side library, so it counts as loaded on the client
        if (dist.isClient()) ModList.get().add("playeranimator", new ModContainer(new ModInfo("playeranimator")));
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + modId, e);
        } finally {
            FMLJavaModLoadingContext.set(null);
        }
        for (Class<?> c : classesOf(modClass)) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !List.of(sub.value()).contains(dist) || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        GameData.postRegisterEvents(modBus);
        modBus.post(new EntityAttributeCreationEvent());
        if (dist.isClient()) postClientEvents(modBus);
    }

    // the client's registration events, each handing the mod the part of the client it fills
    private static void postClientEvents(IEventBus modBus) {
        Minecraft mc = Minecraft.m_91087_();
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(mc.m_91290_()));
        modBus.post(new EntityRenderersEvent.AddLayers(mc.m_91290_()));
        modBus.post(new RegisterParticleProvidersEvent(mc.f_91061_));
        modBus.post(new RegisterShadersEvent(mc.m_91098_()));
        modBus.post(new RegisterClientReloadListenersEvent(mc.reloadListeners));
        modBus.post(new RegisterGuiOverlaysEvent(mc.gui));
        modBus.post(new FMLClientSetupEvent());
    }

    // the classes under the mod class's package, read from the class directories on the class path
    private static List<Class<?>> classesOf(Class<?> modClass) {
        String pkg = modClass.getPackageName();
        ClassLoader loader = modClass.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(pkg.replace('.', '/')))) {
                if (!url.getProtocol().equals("file")) continue;
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(f -> root.relativize(f).toString()).filter(f -> f.endsWith(".class"))
                        .forEach(f -> names.add(pkg + "." + f.substring(0, f.length() - 6).replace(root.getFileSystem().getSeparator(), ".")));
                }
            }
            Collections.sort(names);
            List<Class<?>> classes = new ArrayList<>();
            for (String n : names) classes.add(Class.forName(n, false, loader));
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
