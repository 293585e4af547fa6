/*
 * Supplies fallback reflection behaviour. References and properties come back unchanged, classes
 * are wrapped in e or q, and function names come from the first generic interface.
 */
package kotlin.jvm.internal;

public class z {
    public kotlin.reflect.e a(i reference) {
        return reference;
    }

    public kotlin.reflect.c b(Class type) {
        return new e(type);
    }

    public kotlin.reflect.d c(Class type, String moduleName) {
        return new q(type, moduleName);
    }

    public kotlin.reflect.f d(n property) {
        return property;
    }

    public kotlin.reflect.h e(r property) {
        return property;
    }

    public String f(h function) {
        String name = function.getClass().getGenericInterfaces()[0].toString();
        // Removes the 21-character kotlin.jvm.functions. prefix, so
        // kotlin.jvm.functions.Function1<A, B> becomes Function1<A, B>. A function class with no
        // generic interfaces throws ArrayIndexOutOfBoundsException.
        return name.startsWith("kotlin.jvm.functions.") ? name.substring(21) : name;
    }

    public String g(m function) {
        return f(function);
    }
}
