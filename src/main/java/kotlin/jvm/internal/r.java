package kotlin.jvm.internal;

public abstract class r extends t implements kotlin.reflect.h {
    public r() {
    }

    public r(Object receiver) {
        super(receiver);
    }

    public r(Object receiver, Class type, String name, String signature, int flags) {
        super(receiver, type, name, signature, flags);
    }

    @Override
    public Object getDelegate() {
        return ((kotlin.reflect.h) getReflected()).getDelegate();
    }

    @Override
    public kotlin.reflect.h.a getGetter() {
        ((kotlin.reflect.h) getReflected()).getGetter();
        return null;
    }

    @Override
    public Object invoke() {
        return get();
    }

    @Override
    protected kotlin.reflect.b computeReflected() {
        return y.e(this);
    }
}
