/*
 * Maps an interface's canonical name to an implementation class, held in static maps shared across
 * the process. Overrides registered with register win over those from registerDefault. resolve
 * builds a new instance through the no-argument constructor on every call.
 */
package com.quasadex.Bookshelf.ioc;

import java.lang.reflect.Type;
import java.util.HashMap;

public class IocContainer {

    private static HashMap<String, Class<?>> defaultContainer = new HashMap<String, Class<?>>();
    private static HashMap<String, Class<?>> container = new HashMap<String, Class<?>>();

    public static Object resolve(Class<?> type) {
        // If neither map has the name, resolvedType is null; the NullPointerException is caught
        // like any other failure and null is returned.
        Class<?> resolvedType = container.containsKey(type.getCanonicalName())
                ? container.get(type.getCanonicalName())
                : defaultContainer.get(type.getCanonicalName());

        try {
            return resolvedType.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void register(Class<?> impl) {
        // Only the first directly declared interface is used as the key. A class with no
        // interfaces is not registered, and registering a second class under the same interface
        // replaces the first.
        Type[] types = impl.getGenericInterfaces();
        if(types != null && types.length > 0) {
            container.put(((Class)types[0]).getCanonicalName(), impl);
        }
    }

    public static void registerDefault(Class<?> impl) {
        Type[] types = impl.getGenericInterfaces();
        if(types != null && types.length > 0) {
            defaultContainer.put(((Class)types[0]).getCanonicalName(), impl);
        }
    }
}
