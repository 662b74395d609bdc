/*
 * Parses JSON text into the generic type a TypeReference carries, handing the given fastjson
 * features straight to JSON.parseObject.
 */
package kd.epm.eb.common.ebcommon.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

public class ObjectSerialUtil {

    public static <T> T parseObject(String text, TypeReference<T> type, Feature... features) {
        return JSON.parseObject(text, type, features);
    }
}
