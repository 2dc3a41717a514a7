/*
 * Turns a throwable's stack trace into a list of frames for JSON. Each frame carries the method,
 * class, file name, line number and whether it belongs to the app. Frames are pushed onto the
 * front of a deque, so the stored order is the reverse of getStackTrace.
 */
package io.privonor.core.net;

import android.app.Application;

import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONException;
import org.json.JSONObject;

public class StackTrace implements JsonObjectConvertible {
    public final Deque<StackFrame> frames = new ArrayDeque<>();

    public StackTrace(Throwable throwable) {
        StackTraceElement[] stack = throwable.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            // push adds at the head, so a stack of [thrower, caller, main] is stored as [main,
            // caller, thrower], outermost call first.
            this.frames.push(new StackFrame(stack[i]));
        }
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject().put("frames", SentryReporter.collectionToJsonArray(this.frames));
    }

    public static class StackFrame implements JsonObjectConvertible {
        public final String absPath;
        public final String filename;
        public final String function;
        public final boolean inApp;
        public final int lineno;
        public final String module;

        public StackFrame(StackTraceElement stackTraceElement) {
            this.function = stackTraceElement.getMethodName();
            this.module = stackTraceElement.getClassName();
            this.absPath = stackTraceElement.getFileName();
            this.filename = this.absPath;
            // A negative line number, such as -2 for a native method, passes through unchanged. A
            // null file name makes org.json drop the filename and abs_path keys.
            this.lineno = stackTraceElement.getLineNumber();
            boolean platformCode;
            // A class name starting with "java" or "android" counts as platform code. Any other
            // class is in the app if it contains the process name before any ":", so
            // "com.example.app:remote" gives "com.example.app". With no process name, the frame
            // counts as in the app.
            if (!this.module.startsWith("java") && !this.module.startsWith("android")) {
                String currentProcessName = Application.getProcessName();
                platformCode = false;
                String currentAppName = null;
                if (currentProcessName != null) {
                    String[] parts = currentProcessName.split(":");
                    if (parts.length >= 1) {
                        currentAppName = parts[0];
                    }
                }
                if (currentAppName != null) {
                    platformCode = !this.module.contains(currentAppName);
                }
            } else {
                platformCode = true;
            }
            this.inApp = !platformCode;
        }

        @Override
        public JSONObject toJsonObject() throws JSONException {
            return new JSONObject().put("function", this.function).put("module", this.module).put("filename", this.filename).put("abs_path", this.absPath).put("lineno", this.lineno).put("in_app", this.inApp);
        }
    }
}
