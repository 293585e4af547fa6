/*
 * Builds an r from a kotlin.reflect.d, a Class, or a Class with a receiver. Its get calls
 * getGetter, then throws NullPointerException through throw null.
 */
package kotlin.jvm.internal;

public class s extends r {
    public s(kotlin.reflect.d type, String name, String signature) {
        // The class comes from type.c(), and flags are 1 unless type is a kotlin.reflect.c
        // instance.
        super(c.NO_RECEIVER, ((d) type).c(), name, signature, !(type instanceof kotlin.reflect.c) ? 1 : 0);
    }

    @Override
    public Object get() {
        getGetter();
        throw null;
    }

    public s(Class type, String name, String signature, int flags) {
        super(c.NO_RECEIVER, type, name, signature, flags);
    }

    public s(Object receiver, Class type, String name, String signature, int flags) {
        super(receiver, type, name, signature, flags);
    }
}
