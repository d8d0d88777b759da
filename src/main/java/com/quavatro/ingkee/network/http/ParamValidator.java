/*
 * Checks a parameter map against ParamRule annotations on the fields in paramRulesMap and throws
 * IllegalArgumentException at the first broken rule. A rule without bind parameters and not BIND
 * only constrains ALWAYS, whose value must be non-null. A BIND rule, or any rule with bindParams,
 * requires its own value whenever a bound parameter is non-null.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.network.request.ParamAnnotations;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 校验输入参数 params 的请求是否符合标准
 */
public class ParamValidator {

    /**
     * 校验params参数是否符合配置的参数规则 paramRulesMap
     * @param apiName           接口名称，用于异常信息
     * @param paramRulesMap     参数校验的配置
     * @param params            需要校验的参数Map
     */
    public static void validateParams(final String apiName, Map<String, Field> paramRulesMap, Map<String, Object> params) {
        // A null rule map or params map skips every check.
        if (paramRulesMap == null || params == null) {
            return;
        }

        for (Map.Entry<String, Field> ruleEntry : paramRulesMap.entrySet()) {
            // Fields without a ParamRule annotation are ignored.
            ParamAnnotations.ParamRule rule = ruleEntry.getValue().getAnnotation(ParamAnnotations.ParamRule.class);
            if (rule != null) {
                // Example: ALWAYS with no bindParams throws when params lacks the key; with
                // bindParams {"b"} it throws only if its own value is null and "b" is non-null.
                if (rule.when() != When.BIND && rule.bindParams().length <= 0) {
                    // 如果为ALWAYS， 参数自身不能为null
                    if (rule.when() == When.ALWAYS) {
                        if (params.get(ruleEntry.getKey()) == null) {
                            throw new IllegalArgumentException("接口" + apiName + "的参数" + ruleEntry.getKey() + "不能为Null");
                        }
                    }
                } else {
                    if (params.get(ruleEntry.getKey()) == null) {
                        for (String bindName : rule.bindParams()) {
                            if (params.get(bindName) != null) {
                                // 如果为BIND或者配置了绑定参数，参数本身为null的情况下，所有的弱绑定参数需要为NULL
                                // 如果有一样弱绑定参数不为NULL，那就抛出一个异常
                                throw new IllegalArgumentException("接口" + apiName + "的参数" + ruleEntry.getKey() + "与" + bindName + "绑定,"+ ruleEntry.getKey() + "不能为Null");
                            }
                        }
                    }
                }
            }
        }
    }
}
