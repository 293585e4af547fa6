/*
 * Routes every static call to one factory chosen once in the static initializer. That factory is
 * kotlin.reflect.jvm.internal.ReflectionFactoryImpl when that class loads, instantiates and casts
 * to z, and a plain z otherwise. The listed exceptions are swallowed, so the fallback applies when
 * full reflection is absent.
 */
package kotlin.jvm.internal;

public class y {
    private static final z a;
    private static final kotlin.reflect.c[] b = new kotlin.reflect.c[0];

    static {
        z factory = null;
        try {
            factory = (z) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | IllegalAccessException | InstantiationException e) {
        }
        a = factory == null ? new z() : factory;
    }

    public static kotlin.reflect.e a(i reference) {
        return a.a(reference);
    }

    public static kotlin.reflect.c b(Class type) {
        return a.b(type);
    }

    public static kotlin.reflect.d c(Class type) {
        // Supplies an empty module name to the factory.
        return a.c(type, "");
    }

    public static kotlin.reflect.f d(n property) {
        return a.d(property);
    }

    public static kotlin.reflect.h e(r property) {
        return a.e(property);
    }

    public static String f(h function) {
        return a.f(function);
    }

    public static String g(m function) {
        return a.g(function);
    }
}
