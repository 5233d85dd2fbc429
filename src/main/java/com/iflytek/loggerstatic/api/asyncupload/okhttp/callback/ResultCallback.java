package com.iflytek.loggerstatic.api.asyncupload.okhttp.callback;

import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求结果回调(主线程); 响应按泛型参数的类型交付: String 为原文, 其他类型由 Gson 解析
 */
public abstract class ResultCallback<T> {

    public final Type mType;

    public ResultCallback() {
        // getClass() is the concrete subclass, e.g. new ResultCallback<User>() {} gives User.
        mType = getSuperclassTypeParameter(getClass());
    }

    static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass, or one whose direct parent has no type argument, falls back to String
        // and gets the raw body.
        if (!(superclass instanceof ParameterizedType)) {
            return String.class;
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        // Canonicalized for Gson; nested arguments such as List<User> are kept whole.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
