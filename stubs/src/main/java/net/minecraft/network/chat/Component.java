// Stand-in of Minecraft 1.21.1's Component: literal and translated text.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public interface Component {
    /** The loaded en_us texts by key. */
    Map<String, String> LANGUAGE = new HashMap<>();

    String getString();

    static Component literal(String text) {
        return () -> text;
    }

    /** Formats the key's text with the arguments; a key with no text stands for itself. */
    static Component translatable(String key, Object... args) {
        return () -> String.format(LANGUAGE.getOrDefault(key, key), Arrays.stream(args)
                .map(arg -> arg instanceof Component component ? component.getString() : arg)
                .toArray());
    }
}
