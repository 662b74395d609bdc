/*
 * Stand-in for the host platform's message resources: gives back the text it is handed.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String module, Object... args) {
        return text;
    }

    /**
     * Puts the args in for %1, %2, ... in the text.
     */
    public static String loadResFormat(String text, String key, String module, Object... args) {
        String result = text;
        for (int i = args.length; i > 0; i--) {
            result = result.replace("%" + i, String.valueOf(args[i - 1]));
        }
        return result;
    }
}
