/*
 * Provides a global fixed-window rate limiter: allowTransfer admits up to maxEventsPerWindow calls
 * in each window of about 50 ms and refuses the rest, keeping running totals of both. A repeating
 * async task created by start resets the window, and allowTransfer also resets it itself once more
 * than 50 ms have passed. stop cancels that task and does nothing if start was never called.
 * reload changes the cap and flags without touching the counters.
 */
package com.norveno.managers;

import com.norveno.NorveNo;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.configuration.file.FileConfiguration;

public class HopperOptimizer {

    private final NorveNo plugin;

    private boolean enabled;
    private int maxEventsPerWindow;
    private boolean logOverload;

    // Zaman penceresi tabanlı sayaç (50ms = 1 tick)
    private final AtomicLong windowEvents = new AtomicLong(0);
    /**
     * The first window starts when the object is constructed.
     */
    private final AtomicLong windowStart = new AtomicLong(System.currentTimeMillis());

    // Sayaçlar (thread-safe)
    private final AtomicLong totalSkipped = new AtomicLong(0);
    private final AtomicLong totalProcessed = new AtomicLong(0);

    // Her 50ms'de reset et
    private ScheduledTask resetTask;

    public HopperOptimizer(NorveNo plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        FileConfiguration cfg = plugin.getConfig();
        this.enabled = cfg.getBoolean("hopper-optimizer.enabled", true);
        this.maxEventsPerWindow = cfg.getInt("hopper-optimizer.max-events-per-50ms", 150);
        this.logOverload = cfg.getBoolean("hopper-optimizer.log-overload", false);
    }

    public void start() {
        // Her 50ms (1 tick) sonra pencereyi sıfırla
        resetTask = plugin.getServer().getAsyncScheduler().runAtFixedRate(plugin, task -> {
            resetWindow();
        }, 50L, 50L, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (resetTask != null) resetTask.cancel();
    }

    /**
     * Bir hopper etkinliği sırasında çağrılır.
     * true = işle, false = atla (throttle).
     */
    public boolean allowTransfer() {
        // While disabled, every transfer is admitted and neither total changes.
        if (!enabled) return true;

        long now = System.currentTimeMillis();
        long winStart = windowStart.get();

        // Pencere süresi geçmişse reset
        if (now - winStart > 50L) {
            // Example: with a window starting at 1000, a call at 1051 sees 51 > 50. Only the
            // thread whose compareAndSet succeeds moves the start to 1051 and zeroes the count;
            // racing callers simply count into the new window.
            if (windowStart.compareAndSet(winStart, now)) {
                windowEvents.set(0);
            }
        }

        long current = windowEvents.incrementAndGet();
        // With the default cap of 150, the 151st call in a window returns false, and the count
        // keeps rising so later calls are refused too until the next reset.
        if (current > maxEventsPerWindow) {
            totalSkipped.incrementAndGet();
            // A warning is logged only when log-overload and general.debug are both true, and then
            // once for each refused call.
            if (logOverload && plugin.getConfig().getBoolean("general.debug", false)) {
                plugin.getLogger().warning("[Hopper] Pencere doldu: " + current
                        + " event / 50ms (max: " + maxEventsPerWindow + ")");
            }
            return false;
        }

        totalProcessed.incrementAndGet();
        return true;
    }

    private void resetWindow() {
        // Starts a new window from the current time; it is called only by the repeating task.
        windowStart.set(System.currentTimeMillis());
        windowEvents.set(0);
    }

    public boolean isEnabled() { return enabled; }
    public long getTotalSkipped() { return totalSkipped.get(); }
    public long getTotalProcessed() { return totalProcessed.get(); }
    public int getMaxEventsPerWindow() { return maxEventsPerWindow; }
}
