/*
 * step logs the time since the previous mark under the name of the step that just ended, then
 * starts timing the next one.
 */
package com.zaltedex.smc.utils;

/**
 * Times the steps of one operation and logs each step's cost through DebugLog.
 */
public final class Trace {
    private final String name;
    private final long start;
    private long last;
    private String step = "start";

    private Trace(String name) {
        this.name = name;
        this.start = this.last = System.currentTimeMillis();
    }

    public static Trace start(String name) {
        return new Trace(name);
    }

    public void step(String next) {
        long now = System.currentTimeMillis();
        DebugLog.log(name + " [" + step + "] " + (now - last) + "ms");
        step = next;
        last = now;
    }

    public void end() {
        step("end");
        // Example: created at 1000 ms, step("load") at 1030 and end at 1100 log [start] 30ms, then
        // [load] 70ms, then total 100ms.
        DebugLog.log(name + " total " + (last - start) + "ms");
    }
}
