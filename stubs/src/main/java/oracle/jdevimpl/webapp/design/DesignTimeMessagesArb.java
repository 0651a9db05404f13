/*
 * Stand-in for the host IDE: the design-time engine's messages, in plain wording.
 */
package oracle.jdevimpl.webapp.design;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public final class DesignTimeMessagesArb
{
    private DesignTimeMessagesArb() {}

    private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();

    static
    {
        MESSAGES.put(17, "Error executing tag {0} in {1}");
        MESSAGES.put(21, "Could not find tag {1} in the tag library {0}");
        MESSAGES.put(22, "Tag {1} is in the unknown namespace {0}");
        MESSAGES.put(23, "No namespace is declared for the prefix {1} in {0}");
        MESSAGES.put(32, "Problem rendering the page: {0}");
    }

    public static String format(int id, Object... args)
    {
        return MessageFormat.format(MESSAGES.get(id), args);
    }
}
