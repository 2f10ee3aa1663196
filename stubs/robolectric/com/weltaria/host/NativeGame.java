package com.weltaria.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The native game's side of the Java-to-game calls (the game's own library is not part of this
 * project): the native-method shadows record each call here, with its arguments, where the start
 * and the tests read them.
 */
public class NativeGame {
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                sb.append(i > 0 ? ", " : "").append(arg instanceof byte[] ? Arrays.toString((byte[]) arg) : arg);
            }
            return sb.append(')').toString();
        }
    }

    private static final List<Call> calls = new ArrayList<>();

    static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The latest call of that name, or null. */
    public static synchronized Call last(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i).name.equals(name)) {
                return calls.get(i);
            }
        }
        return null;
    }

    public static synchronized void clear() {
        calls.clear();
    }
}
