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

    protected TypeToken() {
        this.runtimeType = capture(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hashCode = runtimeType.hashCode();
    }

    TypeToken(Type type) {
        this.runtimeType = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hashCode = runtimeType.hashCode();
    }

    // Reads the type argument that a subclass passes to this class.
    static Type capture(Class<?> cls) {
        Type genericSuperclass = cls.getGenericSuperclass();
        if (genericSuperclass instanceof Class) {
            throw new RuntimeException(StringDecoder.decode(new byte[0], ""));
        }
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
        Type type2 = this.runtimeType;
        if (type2.equals(type)) {
            return true;
        } 
        if (type2 instanceof Class) {
            return this.rawType.isAssignableFrom($Gson$Types.getRawType(type));
        } 
        if (type2 instanceof ParameterizedType) {
            return isParameterizedAssignable(type, (ParameterizedType) type2, new HashMap());
        } 
        if (type2 instanceof GenericArrayType) {
            return this.rawType.isAssignableFrom($Gson$Types.getRawType(type)) && isGenericArrayAssignable(type, (GenericArrayType) this.runtimeType);
        }
        throw unsupportedTypeError(type2, Class.class, ParameterizedType.class, GenericArrayType.class);
    }

    @Deprecated
    public boolean isAssignableFrom(TypeToken<?> typeToken) {
        return isAssignableFrom(typeToken.getType());
    }

    private static boolean isGenericArrayAssignable(Type type, GenericArrayType genericArrayType) {
        Type genericComponentType = genericArrayType.getGenericComponentType();
        if (genericComponentType instanceof ParameterizedType) {
            if (type instanceof GenericArrayType) {
                type = ((GenericArrayType) type).getGenericComponentType();
            } else if (type instanceof Class) {
                // Strip all array dimensions down to the element class
                Class<?> cls = (Class<?>) type;
                while (cls.isArray()) {
                    cls = cls.getComponentType();
                }
                type = cls;
            }
            return isParameterizedAssignable(type, (ParameterizedType) genericComponentType, new HashMap());
        }
        return true;
    }

    private static boolean isParameterizedAssignable(Type type, ParameterizedType parameterizedType, Map<String, Type> map) {
        if (type == null) {
            return false;
        }
        if (parameterizedType.equals(type)) {
            return true;
        }
        Class<?> rawTypeOf = $Gson$Types.getRawType(type);
        ParameterizedType parameterizedType2 = null;
        if (type instanceof ParameterizedType) {
            parameterizedType2 = (ParameterizedType) type;
        }
        if (parameterizedType2 != null) {
            Type[] actualTypeArguments = parameterizedType2.getActualTypeArguments();
            TypeVariable<?>[] typeParameters = rawTypeOf.getTypeParameters();
            // Record each type variable's resolved argument, following chains of variables
            for (int i = 0; i < actualTypeArguments.length; i++) {
                Type type2 = actualTypeArguments[i];
                TypeVariable<?> typeVariable = typeParameters[i];
                while (type2 instanceof TypeVariable) {
                    type2 = map.get(((TypeVariable) type2).getName());
                }
                map.put(typeVariable.getName(), type2);
            }
            if (isArgsAssignable(parameterizedType2, parameterizedType, map)) {
                return true;
            }
        }
        for (Type type3 : rawTypeOf.getGenericInterfaces()) {
            if (isParameterizedAssignable(type3, parameterizedType, new HashMap(map))) {
                return true;
            }
        }
        return isParameterizedAssignable(rawTypeOf.getGenericSuperclass(), parameterizedType, new HashMap(map));
    }

    private static boolean isArgsAssignable(ParameterizedType parameterizedType, ParameterizedType parameterizedType2, Map<String, Type> map) {
        if (parameterizedType.getRawType().equals(parameterizedType2.getRawType())) {
            Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
            Type[] actualTypeArguments2 = parameterizedType2.getActualTypeArguments();
            for (int i = 0; i < actualTypeArguments.length; i++) {
                if (!isTypeVariableMatch(actualTypeArguments[i], actualTypeArguments2[i], map)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static AssertionError unsupportedTypeError(Type type, Class<?>... clsArr) {
        StringBuilder sb = new StringBuilder(StringDecoder.decode(new byte[0], ""));
        for (Class<?> cls : clsArr) {
            sb.append(cls.getName()).append(StringDecoder.decode(new byte[0], ""));
        }
        return new AssertionError(sb.append(StringDecoder.decode(new byte[0], "")).append(type.getClass().getName()).append(StringDecoder.decode(new byte[0], "")).append(type.toString()).append('.').toString());
    }

    private static boolean isTypeVariableMatch(Type type, Type type2, Map<String, Type> map) {
        return type2.equals(type) || ((type instanceof TypeVariable) && type2.equals(map.get(((TypeVariable) type).getName())));
    }

    @Override
    public final int hashCode() {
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
        return new TypeToken<>($Gson$Types.newParameterizedTypeWithOwner((Type) null, type, typeArr));
    }

    public static TypeToken<?> arrayOf(Type type) {
        return new TypeToken<>($Gson$Types.arrayOf(type));
    }
}
