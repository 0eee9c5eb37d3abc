/*
 * Reaches classes, methods, constructors and static fields by name at run time. Members are
 * matched by name and argument count only and argument types are not compared, so among overloads
 * of equal arity the first one found is the one called.
 */
package com.sina.weibo.network;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Calls members by name on classes that only some platforms have; the first member with the
 * name and the number of arguments is used.
 */
public class ReflectionHelper {

    /**
     * Searches public methods, inherited ones included, and returns the first match in getMethods
     * order, which Java does not specify.
     */
    private static Method method(Class<?> cls, String name, int argc) throws NoSuchMethodException {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == argc) {
                return m;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    public Object invokeStaticMethod(String className, String name, Object[] args) throws Exception {
        return method(Class.forName(className), name, args.length).invoke(null, args);
    }

    public Object invokeMethod(Object target, String name, Object[] args) throws Exception {
        return method(target.getClass(), name, args.length).invoke(target, args);
    }

    /**
     * Unlike method(), this looks at the class's own declared constructors of any visibility and
     * opens the chosen one with setAccessible.
     */
    public Object newInstance(String className, Object[] args) throws Exception {
        for (Constructor<?> c : Class.forName(className).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className + ".<init>");
    }

    /**
     * getField finds public fields only, inherited ones included; null is passed as the target
     * because the field is static.
     */
    public Object getStaticField(String className, String name) throws Exception {
        return Class.forName(className).getField(name).get(null);
    }
}
