/*
 * Filters events against ordered sampling rules, dropping those whose first fully matching rule
 * says drop and returning the rest in input order.
 */
package io.belriza;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLimiter {
    public static final double randomThreshold;

    static {
        // Drawn once when the class loads, from 0 inclusive to 100 exclusive.
        randomThreshold = new Random().nextDouble()*100;
    }

    public static <T extends DroppableEvent> Collection<T> applyRules(Collection<T> events, SamplingRules rules, Logger logger) {
        List<T> passthrough = new ArrayList<>();
        for (T event : events) {
            String eventName = event.getName();
            JSONObject dims = event.getDimensions();
            boolean drop = false;
            // Rules are tried in list order and the first whose name regex and every dimension
            // regex match decides, so a keep rule placed before a broader drop rule protects its
            // events; events matching no rule pass.
            for (EventLimiterRule rule : rules.rules) {
                try {
                    // String.matches needs the whole name to match: rule "purchase.*" matches
                    // "purchase_item", while "purchase" does not.
                    if (eventName.matches(rule.rule)) {
                        boolean dimsMatched = true;
                        JSONObject dimensions = rule.dimensions;
                        Iterator<String> keys = dimensions.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // A missing dimension key fails the rule, and an empty dimensions
                            // object matches on the name alone; a JSONException skips only this
                            // rule.
                            if (!(dims.has(key) && dims.getString(key).matches(dimensions.getString(key)))) {
                                dimsMatched = false;
                                break;
                            }
                        }
                        if (dimsMatched) {
                            drop = rule.drop;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
            if (drop) {
                event.logDroppedDatum("EventLimiter: Dropping ", logger);
            } else {
                passthrough.add(event);
            }
        }
        return passthrough;
    }
}
