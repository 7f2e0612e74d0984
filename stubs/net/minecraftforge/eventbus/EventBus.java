// Stand-in for the host (Minecraft, Forge and their libraries): a plain replacement written from the mod's own calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {}

    // kept in priority order, registration order within one priority
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        Object owner = statics ? null : target;
        for (Method m : cls.getMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method must take one Event: " + m);
            m.setAccessible(true);
            add(new Listener(sub.priority(), sub.receiveCanceled(), params[0], e -> invoke(m, owner, e)));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // a lambda keeps no generic signature; its event class is the cast it makes on the way in,
        // so an event that cast refuses is simply not for this listener
        add(new Listener(EventPriority.NORMAL, false, Event.class, e -> {
            // Forge works out the listener's event type from the lambda and calls it only for that
            // type; this stub calls it for every posted event and swallows the cast failure whose
            // message names the event's class, while any other ClassCastException from inside the
            // listener still propagates.
            try {
                consumer.accept((T) e);
            } catch (ClassCastException x) {
                if (!String.valueOf(x.getMessage()).startsWith("class " + e.getClass().getName() + " cannot be cast")) throw x;
            }
        }));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            if (l.type().isInstance(event)) l.call().accept(event);
        }
        return event.isCanceled();
    }

    private void add(Listener l) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority().ordinal() <= l.priority().ordinal()) i++;
        listeners.add(i, l);
    }

    private static void invoke(Method m, Object owner, Event e) {
        try {
            m.invoke(owner, e);
        } catch (InvocationTargetException x) {
            if (x.getCause() instanceof Error err) throw err;
            throw x.getCause() instanceof RuntimeException r ? r : new RuntimeException(x.getCause());
        } catch (IllegalAccessException x) {
            throw new IllegalStateException(x);
        }
    }
}
