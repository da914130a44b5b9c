// Stand-in for the SmartFox 2X client API: hands each event to the listeners of its type, from
// whichever thread dispatches it. A listener's exception is printed and does not stop the others.
package sfs2x.client.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();

    public void addEventListener(String type, IEventListener listener) {
        List<IEventListener> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<IEventListener>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void removeAll() {
        listeners.clear();
    }

    /** Dispatches an event of the given type with one argument, or none when key is null. */
    public void dispatchEvent(String type, String key, Object value) {
        Map<String, Object> args = new HashMap<String, Object>();
        if (key != null) {
            args.put(key, value);
        }
        dispatchEvent(new BaseEvent(type, args));
    }

    public void dispatchEvent(BaseEvent evt) {
        List<IEventListener> list = listeners.get(evt.getType());
        if (list == null) {
            return;
        }
        for (IEventListener listener : list) {
            try {
                listener.dispatch(evt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
