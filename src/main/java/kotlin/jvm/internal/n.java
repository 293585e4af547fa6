/*
 * Turns one-argument property access into a call: invoke(target) forwards to get(target), which
 * subclasses supply. computeReflected asks y.d, and with the default z that returns this same
 * object.
 */
package kotlin.jvm.internal;

public abstract class n extends p implements kotlin.reflect.f {
    public n(Object receiver, Class type, String name, String signature, int flags) {
        super(receiver, type, name, signature, flags);
    }

    @Override
    public kotlin.reflect.i.a getGetter() {
        ((kotlin.reflect.f) getReflected()).getGetter();
        return null;
    }

    @Override
    public Object invoke(Object target) {
        return get(target);
    }

    @Override
    protected kotlin.reflect.b computeReflected() {
        return y.d(this);
    }
}
