// Stand-in of the Paper server API (stubs/): not the real server, only what the plug-in calls.
package org.bukkit.util;

import java.util.Collection;
import java.util.Locale;

public final class StringUtil {
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals, T collection) {
        for (String s : originals) if (s.toLowerCase(Locale.ROOT).startsWith(token.toLowerCase(Locale.ROOT))) collection.add(s);
        return collection;
    }
}
