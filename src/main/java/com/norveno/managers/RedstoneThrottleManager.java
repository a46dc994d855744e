/*
 * Limits how often each block position may change. shouldThrottle counts calls per block in
 * one-second windows, and once a block passes the configured maximum it rejects calls until a
 * cooldown ends. Per-block state lives in a concurrent map that callers share with an async
 * cleanup task. start() launches that task, which drops entries idle longer than the expiry, and
 * stop() cancels it and empties the map. reload() reads every limit from config and is also run by
 * the constructor.
 */
package com.norveno.managers;

import com.norveno.NorveNo;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Redstone Limiter - Redstone güncellemelerini throttle eder.
 * Belirli bloklarda saniyede max güncelleme sınırı koyar.
 */
public class RedstoneThrottleManager {

    private final NorveNo plugin;

    /** Bir blok için zaman penceresi verisi */
    private static final class LocationData {
        volatile int countInWindow;
        volatile long windowStart;
        volatile long throttledUntil;
        volatile long lastActivity;

        LocationData(long now) {
            this.countInWindow = 0;
            this.windowStart   = now;
            this.throttledUntil = 0L;
            this.lastActivity  = now;
        }
    }

    private final ConcurrentHashMap<String, LocationData> locationCache   = new ConcurrentHashMap<>();
    private ScheduledTask cleanupTask;
    private boolean enabled;
    private int maxChangesPerSecond;
    private long cooldownMs;
    private long cacheExpireMs;
    private boolean logThrottled;
    private final AtomicLong totalThrottledCount = new AtomicLong(0);

    public RedstoneThrottleManager(NorveNo plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        FileConfiguration cfg = plugin.getConfig();
        this.enabled            = cfg.getBoolean("redstone-limiter.enabled", true);
        this.maxChangesPerSecond = cfg.getInt("redstone-limiter.max-changes-per-second", 10);
        this.cooldownMs         = cfg.getLong("redstone-limiter.cooldown-ms", 50L);
        // The config value is in seconds and is stored as milliseconds, so the default of 30
        // becomes 30000.
        this.cacheExpireMs      = cfg.getLong("redstone-limiter.cache-expire-seconds", 30L) * 1000L;
        this.logThrottled       = cfg.getBoolean("redstone-limiter.log-throttled", true);
    }

    public void start() {
        // The first cleanup runs 5 seconds after start, then every 10 seconds.
        cleanupTask = plugin.getServer().getAsyncScheduler()
            .runAtFixedRate(plugin, task -> cleanExpiredEntries(), 5L, 10L, TimeUnit.SECONDS);
    }

    public void stop() {
        if (cleanupTask != null) cleanupTask.cancel();
        locationCache.clear();
    }

    /**
     * Blok değeri değişmeden önce bu metot çağırılmalı.
     * @return true → güncelleme throttle edildi (blok değişmeyecek)
     * @return false → normal akış devam eder
     */
    public boolean shouldThrottle(String worldName, int x, int y, int z) {
        if (!enabled) return false;

        long now = System.currentTimeMillis();
        // The key joins the world name and coordinates, for example "world:10:64:-5", so the same
        // coordinates in different worlds are counted apart.
        String key = worldName + ":" + x + ":" + y + ":" + z;

        // A new entry opens its window now with a count of 0, so its first call takes the
        // increment path and counts as 1.
        LocationData data = locationCache.computeIfAbsent(key, k -> new LocationData(now));
        data.lastActivity = now;

        // During a cooldown, calls are rejected without being counted and without moving the
        // window.
        if (now < data.throttledUntil) {
            return true;
        }

        long elapsed = now - data.windowStart;
        // Once a window is more than a second old, it restarts at this call, which counts as the
        // first change of the new window.
        if (elapsed > 1000L) {
            data.windowStart    = now;
            data.countInWindow  = 1;
            return false;
        }

        data.countInWindow++;

        // With max 10 and a cooldown of 50 ms, the 11th call within one window throttles until
        // now+50. After the cooldown the count stays above 10 until the window expires, so each
        // further call in that window throttles again.
        if (data.countInWindow > maxChangesPerSecond) {
            data.throttledUntil = now + cooldownMs;
            totalThrottledCount.incrementAndGet();

            // Logging needs both log-throttled and general.debug, and the debug flag is read from
            // config on every throttle.
            if (logThrottled && plugin.getConfig().getBoolean("general.debug", false)) {
                plugin.getLogger().info("[Redstone] Throttle uygulandı → " + key
                    + " (" + data.countInWindow + " değişim/sn)");
            }
            return true;
        }

        return false;
    }

    private void cleanExpiredEntries() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, LocationData>> it = locationCache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LocationData> e = it.next();
            // Entries are dropped by idle time (lastActivity), not by window age.
            if ((now - e.getValue().lastActivity) > cacheExpireMs) {
                it.remove();
            }
        }
    }

    // ---- Getterlar ----
    public boolean isEnabled()                { return enabled; }
    public int getTrackedLocationCount()      { return locationCache.size(); }
    public long getTotalThrottledCount()      { return totalThrottledCount.get(); }
    public int getMaxChangesPerSecond()       { return maxChangesPerSecond; }
    public long getCooldownMs()               { return cooldownMs; }
}
