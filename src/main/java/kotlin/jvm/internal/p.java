/*
 * Abstract subclass of t implementing kotlin.reflect.g, whose only constructor forwards all five
 * arguments unchanged to t.
 */
package kotlin.jvm.internal;

public abstract class p extends t implements kotlin.reflect.g {
    public p(Object receiver, Class type, String name, String signature, int flags) {
        super(receiver, type, name, signature, flags);
    }
}
