/*
 * Captures a full generic Java type at runtime, either from the type argument an anonymous
 * subclass supplies or from an explicit Type, and stores its canonical form, raw class and cached
 * hash. Equality, hashing and toString all go through that canonical type using Gson's internal
 * type helpers. The deprecated assignability checks walk a candidate's generic interfaces and
 * superclasses, binding type-variable names to actual arguments so parameterized targets can be
 * compared.
 */
package typetoken;

import app.codec.StringDecoder;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

public class TypeToken<T> {
    final Type runtimeType;
    final Class<? super T> rawType;
    final int hashCode;

    /**
     * The type is read from the anonymous subclass's generic superclass, so new
     * TypeToken<List<String>>(){} yields List<String> with raw type List.
     */
    protected TypeToken() {
        this.runtimeType = capture(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hashCode = runtimeType.hashCode();
    }

    TypeToken(Type type) {
        // Rejects a null type, then canonicalizes it before deriving the raw class and hash.
        this.runtimeType = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hashCode = runtimeType.hashCode();
    }

    // Reads the type argument that a subclass passes to this class.
    static Type capture(Class<?> cls) {
        Type genericSuperclass = cls.getGenericSuperclass();
        // A plain Class here means the subclass gave no type argument, so there is nothing to
        // capture and construction fails.
        if (genericSuperclass instanceof Class) {
            throw new RuntimeException(StringDecoder.decode(new byte[0], ""));
        }
        // Only the first argument is taken, since TypeToken declares a single type parameter.
        return $Gson$Types.canonicalize(((ParameterizedType)genericSuperclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.runtimeType;
    }

    @Deprecated
    public boolean isAssignableFrom(Class<?> cls) {
        return isAssignableFrom((Type) cls);
    }

    @Deprecated
    public boolean isAssignableFrom(Type type) {
        if (type == null) {
            return false;
        } 
        Type ownType = this.runtimeType;
        if (ownType.equals(type)) {
            return true;
        } 
        // For a plain class target only raw classes are compared, e.g. a token for Number accepts
        // Integer.
        if (ownType instanceof Class) {
            return this.rawType.isAssignableFrom($Gson$Types.getRawType(type));
        } 
        if (ownType instanceof ParameterizedType) {
            return isParameterizedAssignable(type, (ParameterizedType) ownType, new HashMap());
        } 
        // A generic array target needs both raw array compatibility and a matching component type.
        if (ownType instanceof GenericArrayType) {
            return this.rawType.isAssignableFrom($Gson$Types.getRawType(type)) && isGenericArrayAssignable(type, (GenericArrayType) this.runtimeType);
        }
        throw unsupportedTypeError(ownType, Class.class, ParameterizedType.class, GenericArrayType.class);
    }

    @Deprecated
    public boolean isAssignableFrom(TypeToken<?> typeToken) {
        return isAssignableFrom(typeToken.getType());
    }

    private static boolean isGenericArrayAssignable(Type type, GenericArrayType genericArrayType) {
        Type genericComponentType = genericArrayType.getGenericComponentType();
        // Only a parameterized component needs a deeper check; any other component is accepted
        // once the raw array check has passed.
        if (genericComponentType instanceof ParameterizedType) {
            if (type instanceof GenericArrayType) {
                type = ((GenericArrayType) type).getGenericComponentType();
            } else if (type instanceof Class) {
                // Strip all array dimensions down to the element class
                Class<?> cls = (Class<?>) type;
                // E.g. String[][] reduces to String.
                while (cls.isArray()) {
                    cls = cls.getComponentType();
                }
                type = cls;
            }
            return isParameterizedAssignable(type, (ParameterizedType) genericComponentType, new HashMap());
        }
        return true;
    }

    /**
     * Worked case, ArrayList<String> against List<String>: ArrayList's E binds to String and the
     * raw types differ, so interfaces are tried. There List<E> resolves E through the map to
     * String, binds List's E, and the argument check succeeds.
     */
    private static boolean isParameterizedAssignable(Type type, ParameterizedType parameterizedType, Map<String, Type> map) {
        if (type == null) {
            return false;
        }
        if (parameterizedType.equals(type)) {
            return true;
        }
        Class<?> rawTypeOf = $Gson$Types.getRawType(type);
        ParameterizedType fromParameterized = null;
        if (type instanceof ParameterizedType) {
            fromParameterized = (ParameterizedType) type;
        }
        if (fromParameterized != null) {
            Type[] actualTypeArguments = fromParameterized.getActualTypeArguments();
            TypeVariable<?>[] typeParameters = rawTypeOf.getTypeParameters();
            // Record each type variable's resolved argument, following chains of variables
            for (int i = 0; i < actualTypeArguments.length; i++) {
                Type typeArgument = actualTypeArguments[i];
                TypeVariable<?> typeVariable = typeParameters[i];
                // Chases variables through earlier bindings until a concrete argument, or a
                // missing binding, is reached.
                while (typeArgument instanceof TypeVariable) {
                    typeArgument = map.get(((TypeVariable) typeArgument).getName());
                }
                map.put(typeVariable.getName(), typeArgument);
            }
            if (isArgsAssignable(fromParameterized, parameterizedType, map)) {
                return true;
            }
        }
        // Each interface and the superclass get their own copy of the map, so bindings from one
        // branch do not leak into another.
        for (Type genericInterface : rawTypeOf.getGenericInterfaces()) {
            if (isParameterizedAssignable(genericInterface, parameterizedType, new HashMap(map))) {
                return true;
            }
        }
        // The walk ends with false once the superclass is null, as it is above Object.
        return isParameterizedAssignable(rawTypeOf.getGenericSuperclass(), parameterizedType, new HashMap(map));
    }

    private static boolean isArgsAssignable(ParameterizedType from, ParameterizedType to, Map<String, Type> map) {
        // Arguments match only for the same raw type, each one either equal or a type variable
        // whose bound argument equals the target.
        if (from.getRawType().equals(to.getRawType())) {
            Type[] fromArgs = from.getActualTypeArguments();
            Type[] toArgs = to.getActualTypeArguments();
            for (int i = 0; i < fromArgs.length; i++) {
                if (!isTypeVariableMatch(fromArgs[i], toArgs[i], map)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static AssertionError unsupportedTypeError(Type type, Class<?>... expected) {
        StringBuilder sb = new StringBuilder(StringDecoder.decode(new byte[0], ""));
        for (Class<?> cls : expected) {
            sb.append(cls.getName()).append(StringDecoder.decode(new byte[0], ""));
        }
        return new AssertionError(sb.append(StringDecoder.decode(new byte[0], "")).append(type.getClass().getName()).append(StringDecoder.decode(new byte[0], "")).append(type.toString()).append('.').toString());
    }

    private static boolean isTypeVariableMatch(Type from, Type to, Map<String, Type> map) {
        return to.equals(from) || ((from instanceof TypeVariable) && to.equals(map.get(((TypeVariable) from).getName())));
    }

    @Override
    public final int hashCode() {
        // Computed once in the constructor from the canonical type.
        return this.hashCode;
    }

    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof TypeToken) && $Gson$Types.equals(this.runtimeType, ((TypeToken<?>) obj).runtimeType);
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.runtimeType);
    }

    public static TypeToken<?> of(Type type) {
        return new TypeToken<>(type);
    }

    public static <T> TypeToken<T> fromClass(Class<T> cls) {
        return new TypeToken<>(cls);
    }

    public static TypeToken<?> fromParameterized(Type type, Type... typeArr) {
        // Builds an ownerless parameterized type, e.g. raw List with String gives List<String>.
        return new TypeToken<>($Gson$Types.newParameterizedTypeWithOwner(null, type, typeArr));
    }

    public static TypeToken<?> arrayOf(Type type) {
        // Wraps the type as a generic array type, e.g. String becomes String[].
        return new TypeToken<>($Gson$Types.arrayOf(type));
    }
}
