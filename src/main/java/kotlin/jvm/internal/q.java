/*
 * Keeps a Java class and a module name, exposing the class through c(). Equality and hash code
 * depend only on the class, so two instances with different module names compare equal. The
 * toString output adds a note that Kotlin reflection is unavailable.
 */
package kotlin.jvm.internal;

public final class q implements d {
    private final Class<?> a;
    private final String b;

    public q(Class<?> jClass, String moduleName) {
        l.f(jClass, "jClass");
        l.f(moduleName, "moduleName");
        this.a = jClass;
        this.b = moduleName;
    }

    @Override
    public Class<?> c() {
        return this.a;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof q) && l.a(c(), ((q) other).c());
    }

    @Override
    public int hashCode() {
        return c().hashCode();
    }

    @Override
    public String toString() {
        return c().toString() + " (Kotlin reflection is not available)";
    }
}
