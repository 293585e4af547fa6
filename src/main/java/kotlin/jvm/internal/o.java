/*
 * Builds a receiver-less n whose get calls getGetter, then throws NullPointerException through
 * throw null.
 */
package kotlin.jvm.internal;

public class o extends n {
    public o(Class type, String name, String signature, int flags) {
        super(c.NO_RECEIVER, type, name, signature, flags);
    }

    @Override
    public Object get(Object target) {
        getGetter();
        throw null;
    }
}
