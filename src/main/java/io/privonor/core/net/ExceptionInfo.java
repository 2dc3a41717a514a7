/*
 * Turns a throwable and its chain of causes into JSON, one entry per distinct throwable, outermost
 * first. Each entry splits the class name into module and type and carries the message and a
 * StackTrace of the frames.
 */
package io.privonor.core.net;

import android.util.Pair;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class ExceptionInfo implements JsonObjectConvertible {
    public final Deque<ExceptionValue> values = new ArrayDeque<>();

    public ExceptionInfo(Throwable throwable) {
        // Throwable keeps identity equality, so this set stops the walk when a cause repeats: a
        // chain A -> B -> A yields entries for A and B only.
        HashSet<Throwable> alreadySeen = new HashSet<>();
        while (true) {
            Throwable tmp = throwable;
            if (tmp != null && !alreadySeen.contains(tmp)) {
                this.values.add(new ExceptionValue(tmp));
                alreadySeen.add(tmp);
                throwable = tmp.getCause();
            } else {
                return;
            }
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("values", SentryReporter.collectionToJsonArray(this.values));
    }

    public static class ExceptionValue implements JsonObjectConvertible {
        public final String module;
        public final StackTrace stacktrace;
        public final String type;
        public final String value;

        public ExceptionValue(Throwable throwable) {
            // The fully qualified class name is split on dots: "java.io.IOException" gives module
            // "java.io" and type "IOException". A nested class keeps its "$", as in "Outer$Inner".
            String[] tmp = throwable.getClass().getName().split("\\.");
            Pair<String, String> moduleAndType = new Pair<>(getModuleFromTokens(tmp), tmp[tmp.length - 1]);
            this.module = moduleAndType.first;
            this.type = moduleAndType.second;
            this.value = throwable.getMessage();
            this.stacktrace = new StackTrace(throwable);
        }

        /**
         * Rejoins every token except the last with dots, so a single token yields an empty string.
         */
        private static String getModuleFromTokens(String[] tokens) {
            StringBuilder module = new StringBuilder();
            for (int i = 0; i < tokens.length - 1; i++) {
                if (i > 0) {
                    module.append('.');
                }
                module.append(tokens[i]);
            }
            return module.toString();
        }

        @Override
        public JSONObject toJsonObject() throws JSONException {
            // A null message makes org.json drop the "value" key.
            JSONObject valueObject = new JSONObject().put("type", this.type).put("value", this.value).put("stacktrace", this.stacktrace.toJsonObject());
            if (!SentryReporter.isNullOrEmpty(this.module)) {
                valueObject.put("module", this.module);
            }
            return valueObject;
        }
    }
}
