/*
 * Offers three constructors that forward to superclass i, passing c.NO_RECEIVER or a given
 * receiver. The first constructor takes the Java class from type through c().
 */
package kotlin.jvm.internal;

public class j extends i {
    public j(int arity, kotlin.reflect.d type, String name, String signature) {
        // Flags become 1 when type is not a kotlin.reflect.c instance, otherwise 0.
        super(arity, c.NO_RECEIVER, ((d) type).c(), name, signature, !(type instanceof kotlin.reflect.c) ? 1 : 0);
    }

    public j(int arity, Class<?> type, String name, String signature, int flags) {
        super(arity, c.NO_RECEIVER, type, name, signature, flags);
    }

    public j(int arity, Object receiver, Class<?> type, String name, String signature, int flags) {
        super(arity, receiver, type, name, signature, flags);
    }
}
