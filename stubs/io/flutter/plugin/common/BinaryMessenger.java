// Stand-in for Flutter's BinaryMessenger, and the place where the app's Dart side is played.
// Channels register their handlers here under their names; a caller invokes a method on a channel as Dart would,
// and reads what the app sent to each channel. Nothing is encoded: messages pass as they are.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, List<Object>> sent = new LinkedHashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    void send(String channel, Object message) {
        sent.computeIfAbsent(channel, name -> new ArrayList<>()).add(message);
    }

    // The Dart side calls method on channel; with no handler there, it fails as Dart's MissingPluginException does.
    public void invokeMethod(String channel, String method, Map<String, Object> arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No implementation found for method " + method + " on channel " + channel);
        }
        // The handler runs at once, on the caller's thread, whereas Flutter runs it later on the
        // platform thread. So a handler that answers at once has already done so when invokeMethod
        // returns.
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    public Set<String> channels() {
        return handlers.keySet();
    }

    public List<Object> sentTo(String channel) {
        return sent.getOrDefault(channel, List.of());
    }
}
