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

    @SuppressWarnings("unchecked")
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        if (!rawType.isAnnotationPresent(AutoParcel.class)) {
            return null;
        }

        // The cache is static and keyed by the full TypeToken, so every Gson instance using this
        // factory shares one adapter per type.
        TypeAdapter<T> cached = (TypeAdapter<T>) adapters.get(type);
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
            adapters.put(type, adapter);
            return adapter;
        } catch (ClassNotFoundException e) {
            // A missing generated class fails the lookup with an unchecked exception. Gson gets no
            // null here to fall back on.
            throw new RuntimeException("Could not load AutoParcelGson type " + className, e);
        }
    }
}
