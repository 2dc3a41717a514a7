/*
 * Sends error and user log messages to two static methods that are found by reflection when the
 * class loads. Each message gets a prefix built from the thread name and the class of one stack
 * frame. Every string comes from decode, which reads a character table and key set by initTables.
 * Two shared counters, cursor and rotor, are updated modulo 128 throughout, and the parity of sums
 * built from them chooses between branches.
 */
package com.talletec.featurepoints.core.log;

import com.talletec.featurepoints.BackoffCalculator;
import com.talletec.featurepoints.ManagerEventsListener;

import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ManagerEventsListener.INetworkObject {

    /**
     * Every assignment takes % 128, so cursor and rotor always stay between 0 and 127.
     */
    private static int cursor = 1;
    private static int rotor = 0;

    private static String tag;

    /**
     * level starts at 2 and enabled at true, and this class never reassigns either, so both level
     * checks below pass.
     */
    private static int level = 2;
    private static boolean enabled = true;
    private static Method userMethod;
    private static Method errorMethod;

    static {
        // initTables must run first, because every decode call, including the one that sets tag,
        // reads decodeTable and decodeKey.
        initTables();

        tag = decode(89, 8, '\u3e98').intern();

        // Resolves the logging methods by name through reflection.
        try
        {
            String className = decode(97, 12, '\0').intern();
            Method[] methods = Class.forName(className + decode(109, 4, '\0').intern()).getMethods();
            for (Method method : methods)
            {
                int step = rotor + 51;
                cursor = step % 128;
                if (decode(113, 1, '\0').intern().equals(method.getName()))
                {
                    step = cursor + 123;
                    rotor = step % 128;
                    errorMethod = method;
                }
                else if (decode(114, 1, '\0').intern().equals(method.getName()))
                {
                    step = cursor + 65;
                    rotor = step % 128;
                    if (step % 2 != 0)
                    {
                        userMethod = method;
                        ((Logger) null).superHashCode();
                    }
                    else userMethod = method;
                }
            }
        }
        catch (Throwable local)
        {
            // Any failure here is swallowed and may leave errorMethod or userMethod null; later
            // invoke calls then throw, and error and user catch that.
            decode(115, 6, '\ue65b').intern();
            decode(121, 18, '\u0528').intern();
            local.getMessage();
        }
    }

    public void error(String text) {
        if (enabled) {
            int step = cursor + 19;
            rotor = step % 128;
            if (level <= 7) {
                String callerInfo = callerTag() + decode(0, 3, '\0').intern() + text;
                try {
                    // A null receiver calls the resolved method as a static method, with tag, the
                    // message and a null third argument.
                    errorMethod.invoke(null, tag, callerInfo, null);
                    return;
                } catch (Throwable err) {
                    err.getMessage();
                    return;
                }
            }
        }
        int step = cursor + 99;
        rotor = step % 128;
    }

    public void user(String text) {
        int step = cursor + 25;
        rotor = step % 128;
        if (enabled) {
            step = cursor + 37;
            rotor = step % 128;
            // The bound depends on parity: an odd step allows levels up to 52 and an even step up
            // to 7. For example, cursor 10 gives step 47, which is odd, so the 52 bound applies;
            // the default level of 2 passes either way.
            if (step % 2 != 0 ? level <= 52 : level <= 7) {
                String callerInfo = callerTag() + decode(0, 3, '\0').intern() + text;
                try {
                    userMethod.invoke(null, tag, callerInfo, null);
                } catch (Throwable err) {
                    err.getMessage();
                }
            }
        }
    }

    private static String callerTag() {
        int step = rotor + 19;
        cursor = step % 128;
        String name = Thread.currentThread().getName();
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // The frame count needed before reading trace[4] depends on parity; any exception in
            // this block falls back to the format that uses only the thread name.
            if (step % 2 == 0 ? trace.length >= 4 : trace.length >= 5) {
                String className = trace[4].getClassName();
                name = String.format(Locale.ENGLISH, decode(3, 5, '\0').intern(), name, className);
                step = rotor + 93;
                cursor = step % 128;
                return name;
            }
            BackoffCalculator.pause(Thread.currentThread());
            decode(8, 47, 'X').intern();
            return String.format(Locale.ENGLISH, decode(55, 15, '\0').intern(), name);
        } catch (Exception e) {
            decode(70, 19, '\0').intern();
            return String.format(Locale.ENGLISH, decode(55, 15, '\0').intern(), name);
        }
    }

    // Decodes a string from the packed character table.
    private static String decode(int begin, int length, char mask) {
        char[] encoded = new char[length];

        int index = 0;
        while (index < length) {
            int step = cursor + 33;
            rotor = step % 128;
            if (step % 2 != 0) {
                encoded[index] = (char) (decodeTable[begin >>> index] % (index / decodeKey) % mask);
                index += 107;
                continue;
            }
            // Each character is the table entry XORed with index times decodeKey and with mask,
            // cut to 16 bits; at index 0 the key term is 0, which leaves the entry XOR mask.
            encoded[index] = (char) (decodeTable[begin + index] ^ index * decodeKey ^ mask);
            index++;
        }
        String result = new String(encoded);
        int step = rotor + 123;
        cursor = step % 128;
        return result;
    }

    private static long decodeKey;
    private static char[] decodeTable;

    static void initTables() {
        decodeTable = new char[]{

        };
        decodeKey = 1309344014252281700L;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
