/*
 * Turns a parameter object into a ParamAnnotations by reflection. It walks the object's class
 * chain from the concrete class up to IParamEntity and reads every instance field. Non-null values
 * are split into query and body maps. All values, nulls included, go with the ParamRule fields to
 * ParamValidator. Body type, cache timeout and retry flag come from the first Api annotation met,
 * or 1, 0 and false when there is none.
 */
package com.quavatro.ingkee.network.request;

import com.quavatro.ingkee.network.http.ParamValidator;
import com.quavatro.ingkee.network.http.param.IParamEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a parameter class into ParamAnnotations: each own field (up to IParamEntity) is a
 * parameter named after it; @Query fields go to the url, the others to the body (or, for a GET, the
 * url too). ParamRule fields are checked by ParamValidator.
 */
public class ParamParser {

    public static ParamAnnotations parse(IParamEntity entity) {
        Map<String, Object> params = new LinkedHashMap<>();
        Map<String, Object> body = new LinkedHashMap<>();
        // Every field value, null included, for ParamValidator to check; params and body only ever
        // get non-null values.
        Map<String, Object> all = new HashMap<>();
        Map<String, Field> rules = new HashMap<>();
        ParamAnnotations.Api api = null;

        // Starts at the concrete class, so its Api wins over a superclass's; a field name declared
        // again higher up is read later, and its value replaces the subclass's entry in each map.
        for (Class<?> c = entity.getClass(); c != null && c != IParamEntity.class; c = c.getSuperclass()) {
            if (api == null) {
                api = c.getAnnotation(ParamAnnotations.Api.class);
            }
            for (Field field : c.getDeclaredFields()) {
                // Transient is how a parameter class keeps a field out of the request, as
                // ReqUploadParam does with method.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Needed for private and package-private fields of classes in other packages.
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(entity);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                String name = field.getName();
                all.put(name, value);
                if (field.getAnnotation(ParamAnnotations.ParamRule.class) != null) {
                    rules.put(name, field);
                }
                if (value != null) {
                    (field.getAnnotation(ParamAnnotations.Query.class) != null ? params : body).put(name, value);
                }
            }
        }
        // Runs before anything is returned, so a failed rule check stops the request from being
        // built.
        ParamValidator.validateParams(entity.getClass().getSimpleName(), rules, all);

        return new ParamAnnotations(entity.requestUrl, params, body, entity.getHeaders(),
                api == null ? 1 : api.bodyType(), api == null ? 0 : api.cacheTimeout(),
                api != null && api.retryOnTimeout());
    }
}
