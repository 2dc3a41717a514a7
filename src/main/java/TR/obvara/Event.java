package TR.obvara;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Main abstract Event class.
 */
public abstract class Event implements Serializable
{
    /**
     * The event name.
     */
    public final String name;
    /**
     * The event message.
     */
    public String message;
    /**
     * The event type.
     */
    public int type;

    /**
     * Constructor to initialize class fields and resolve the type.
     * @param name the event name.
     */
    public Event(String name)
    {
        this.name = name;
        resolveType();
    }

    /**
     * Maps the event to an API compatible parameter set.
     * @param map the event map.
     * @return the parameter set.
     */
    public Map<String, Object> fillMap(Map<String, Object> map)
    {
        if (map == null)
        {
            map = new HashMap<>();
        }

        map.put("event_type", type);
        map.put("event_name", name);

        if (message != null && message.length() > 0)
        {
            map.put("message", message);
        }

        return map;
    }

    /**
     * Maps the event to an API compatible parameter set.
     * @return the parameter set.
     */
    public Map<String, Object> toMap()
    {
        return fillMap(null);
    }

    @Override
    public boolean equals(Object o)
    {
        boolean equals = this == o;

        if (!equals && o != null && getClass() == o.getClass())
        {
            Event event = (Event)o;
            equals = type == event.type && (name != null ? name.equals(event.name) : event.name == null);

            if (equals)
            {
                equals = message != null ? message.equals(event.message) : event.message == null;
            }
        }

        return equals;
    }

    /**
     * Resolves the type based on the event name.
     */
    public void resolveType()
    {
        switch (name)
        {
            case "web_failed_load":
            {
                type = 5;
                break;
            }
            case "crash":
            {
                type = 0;
                break;
            }
            default:
            {
                type = 1;
            }
        }
    }

    @Override
    public int hashCode()
    {
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);

        return result;
    }
}
