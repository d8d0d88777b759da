/*
 * Describes a generic type such as BaseResponseEntity<Foo> built at run time, so Gson can be given
 * the full parameterized type when the type argument is only known as a Class value.
 */
package cn.quavatro.carat.common.http.client;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ParameterizedTypeImpl implements ParameterizedType {

    private final Class rawType;

    private final Type[] typeArguments;

    public ParameterizedTypeImpl(Class rawType, Type[] typeArguments) {
        this.rawType = rawType;
        // A null argument list becomes an empty array, so getActualTypeArguments never returns
        // null.
        this.typeArguments = (typeArguments == null ? new Type[0] : typeArguments);
    }

    @Override
    public Type[] getActualTypeArguments() {
        return this.typeArguments;
    }

    @Override
    public Type getRawType() {
        return this.rawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

}
