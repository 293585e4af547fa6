package auto.parcelgson.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

import d0.AutoParcel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AutoParcelGsonTypeAdapterFactory implements TypeAdapterFactory {
    private static final ConcurrentMap<TypeToken<?>, TypeAdapter<?>> adapters
            = new ConcurrentHashMap<TypeToken<?>, TypeAdapter<?>>();
    private static Gson adaptersOwner;

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isAnnotationPresent(AutoParcel.class)) {
            return null;
        }

        // The cache is static and keyed by the full TypeToken. It only holds adapters built by
        // one Gson instance at a time and is emptied when another instance uses this factory.
        TypeAdapter<T> cached;
        synchronized (adapters) {
            if (adaptersOwner != gson) {
                adapters.clear();
                adaptersOwner = gson;
            }
            cached = (TypeAdapter<T>) adapters.get(type);
        }
        if (cached != null) {
            return cached;
        }

        // Generated adapter lives next to the annotated type as AutoParcelGson_<Outer_Inner>
        String packageName = rawType.getPackage().getName();
        // For example, com.ex.Outer$Inner gives "Outer$Inner", then "Outer_Inner", then
        // com.ex.AutoParcelGson_Outer_Inner.
        String className = rawType.getName().substring(packageName.length()+1).replace('$', '_');
        className = packageName + ".AutoParcelGson_" + className;
        try {
            Class<?> adapterClass = Class.forName(className);
            TypeAdapter<T> adapter = (TypeAdapter<T>) gson.getAdapter(adapterClass);
            synchronized (adapters) {
                if (adaptersOwner == gson) {
                    adapters.put(type, adapter);
                }
            }
            return adapter;
        } catch (ClassNotFoundException e) {
            // A missing generated class fails the lookup with an unchecked exception. Gson gets no
            // null here to fall back on.
            throw new RuntimeException("Could not load AutoParcelGson type " + className, e);
        }
    }
}
