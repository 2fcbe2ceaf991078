// Stand-in for the Flutter engine, which no registry here serves: not Flutter's code.
package io.flutter.plugin.common;

import java.util.Map;

/** A call from the Dart side: the method's name and its arguments, a map or null. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map<String, Object>) arguments).get(key);
    }
}
