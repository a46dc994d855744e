package com.norveno.managers;

import com.norveno.NorveNo;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;

/**
 * MobAI Throttle Manager — Oyuncudan uzakta bulunan hostile/passive mobların
 * AI güncelleme sıklığını düşürür, gereksiz CPU kullanımını önler.
 *
 * Nasıl çalışır?
 *   - Her N tick'te bir tüm entity'lerin oyuncuya uzaklığı hesaplanır.
 *   - Belirli mesafenin dışındakilerin hasAI(false) yapılır (donma).
 *   - Oyuncu yaklaşınca tekrar AI açılır.
 *
 * Folia uyumu:
 *   - Entity scheduler her entity'nin kendi region thread'inde çalışır.
 *   - Global tick'te Bukkit.getWorlds() kullanılmaz.
 *   - setAI() thread-safe kullanılmaz; işlemler entity scheduler'a itilir.
 */
public class MobAIThrottleManager {

    private final NorveNo plugin;

    // ---- Konfigürasyon ----
    private boolean      enabled;
    private double       throttleDistanceSq;
    private double       freezeDistanceSq;
    private long         checkPeriodTicks;   // kaç tick'te bir kontrol edilsin
    private boolean      clearTargetOnThrottle;
    private boolean      cancelPathfinding;
    private Set<EntityType> exemptTypes;     // asla değiştirilmeyecek türler

    // ---- İç state ----
    private final ConcurrentHashMap<UUID, Location>    playerPositions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, ScheduledTask> entityTasks   = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<UUID, ThrottleState> entityStates  = new ConcurrentHashMap<>();
    private final AtomicLong totalFrozenEvents   = new AtomicLong(0);
    private final AtomicLong totalThrottledEvents = new AtomicLong(0);

    public enum ThrottleState { ACTIVE, THROTTLED, FROZEN }

    public MobAIThrottleManager(NorveNo plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        FileConfiguration cfg = plugin.getConfig();
        this.enabled            = cfg.getBoolean("mob-ai-throttle.enabled", true);
        double throttleDist     = cfg.getDouble("mob-ai-throttle.throttle-distance", 48.0);
        double freezeDist       = cfg.getDouble("mob-ai-throttle.freeze-distance", 96.0);
        // Squared once here so checks can compare against distanceSquared() without a square root;
        // 48 becomes 2304 and 96 becomes 9216.
        this.throttleDistanceSq = throttleDist * throttleDist;
        this.freezeDistanceSq   = freezeDist * freezeDist;
        int skipEvery           = cfg.getInt("mob-ai-throttle.skip-every-n-ticks", 3);
        // The repeat period must be at least one tick, so zero or negative config values run the
        // check every tick; the default 3 checks every third tick.
        this.checkPeriodTicks   = Math.max(1L, skipEvery);
        this.clearTargetOnThrottle = cfg.getBoolean("mob-ai-throttle.clear-target-on-throttle", true);
        this.cancelPathfinding  = cfg.getBoolean("mob-ai-throttle.cancel-pathfinding", true);

        // Rebuilt on every reload; names are upper-cased first, and unknown ones are logged and
        // skipped.
        this.exemptTypes = EnumSet.noneOf(EntityType.class);
        for (String s : cfg.getStringList("mob-ai-throttle.exempt-types")) {
            try {
                exemptTypes.add(EntityType.valueOf(s.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[MobAI] Bilinmeyen entity türü atlandı: " + s);
            }
        }
    }

    /**
     * Başlatır, ayrı bir repeating task başlatmaya gerek yok;
     * mob task'ları entity kaydedilirken başlatılır.
     */
    public void start() {
        // Bu manager herhangi bir global loop çalıştırmaz;
        // entity scheduler'lar registerEntity() ile kaydolur.
        // Config kontrolü reload()'da yapılır.
    }

    public void stop() {
        // Cancels every per-mob task, turns AI back on for the mobs it froze, and forgets all state.
        entityTasks.keySet().forEach(uuid -> unregisterEntity(uuid, plugin.getServer().getEntity(uuid)));
        entityTasks.clear();
        entityStates.clear();
        playerPositions.clear();
    }

    /** Oyuncunun son bilinen konumunu kaydeder. */
    public void updatePlayerPosition(UUID playerId, Location location) {
        // Stored as a copy so later changes to the caller's Location do not move the recorded
        // position.
        playerPositions.put(playerId, location.clone());
    }

    public void removePlayer(UUID playerId) {
        playerPositions.remove(playerId);
    }

    /**
     * Bir mob spawn edildiğinde bu metod çağrılmalı.
     * Her mob için kendi entity scheduler'ında periyodik kontrol başlatır.
     */
    public void registerEntity(Mob mob) {
        // Mobs spawned while disabled or of an exempt type are never tracked, even if a later
        // reload changes that.
        if (!enabled) return;
        if (exemptTypes.contains(mob.getType())) return;

        UUID uid = mob.getUniqueId();
        ScheduledTask task = mob.getScheduler()
            .runAtFixedRate(plugin, st -> tickMobAI(mob, uid, st), null, 2L, checkPeriodTicks);
        // A null task means the entity scheduler did not accept it, so nothing is tracked and no
        // state is ever recorded for this mob.
        if (task != null) {
            entityTasks.put(uid, task);
        }
    }

    public void unregisterEntity(UUID uid, Entity entity) {
        ScheduledTask task = entityTasks.remove(uid);
        if (task != null) {
            task.cancel();
        }
        entityStates.remove(uid);
        // Dondurulmuş mobun AI'sını geri aç
        if (entity instanceof Mob mob && mob.isValid() && !mob.hasAI()) {
            mob.setAI(true);
        }
    }

    // ---- Dahili: ana tick metodu ----
    private void tickMobAI(Mob mob, UUID uid, ScheduledTask self) {
        // The task removes itself once the mob is no longer valid, so both maps drop the UUID
        // without an unregister call.
        if (!mob.isValid()) {
            self.cancel();
            entityTasks.remove(uid);
            entityStates.remove(uid);
            return;
        }
        // After a reload disables the feature, tasks keep running but only turn AI back on; the
        // stored state is left as it was.
        if (!enabled) {
            restoreAI(mob);
            return;
        }

        Location mobLoc = mob.getLocation();
        // With no tracked player in the mob's world this stays Double.MAX_VALUE, so the mob lands
        // in the freeze branch.
        double nearestSq = nearestPlayerDistanceSq(mobLoc);

        // Freeze is tested before throttle, so any distance beyond both limits freezes rather than
        // throttles.
        if (nearestSq > freezeDistanceSq) {
            // En uzak bölge - tamamen dondur
            if (mob.hasAI()) {
                mob.setAI(false);
                totalFrozenEvents.incrementAndGet();
            }
            entityStates.put(uid, ThrottleState.FROZEN);

        } else if (nearestSq > throttleDistanceSq) {
            // Orta mesafe - AI açık kalır, hedef temizlenir
            if (!mob.hasAI()) mob.setAI(true);
            if (clearTargetOnThrottle) {
                mob.setTarget(null);
            }
            entityStates.put(uid, ThrottleState.THROTTLED);
            // Counted on every check while the mob stays in this band, not only on entry, unlike
            // totalFrozenEvents which counts only actual AI switch-offs.
            totalThrottledEvents.incrementAndGet();

        } else {
            // Yakın - normal AI
            restoreAI(mob);
            entityStates.put(uid, ThrottleState.ACTIVE);
        }
    }

    private void restoreAI(Mob mob) {
        if (!mob.hasAI()) {
            mob.setAI(true);
        }
    }

    /**
     * Throttle kararı: belirli bir entity'nin şu anki AI modu
     * dışarıdan kontrol edilmek istenirse.
     */
    public boolean isThrottled(UUID uid) {
        // Reports false for every mob when cancel-pathfinding is off, even if the stored state is
        // throttled or frozen.
        if (!enabled || !cancelPathfinding) return false;
        ThrottleState state = entityStates.get(uid);
        return state == ThrottleState.THROTTLED || state == ThrottleState.FROZEN;
    }

    /** Entity donmuş durumda mı? */
    public boolean isFrozen(UUID uid) {
        if (!enabled) return false;
        return entityStates.get(uid) == ThrottleState.FROZEN;
    }

    // ---- Yardımcılar ----
    private double nearestPlayerDistanceSq(Location entityLoc) {
        double minSq = Double.MAX_VALUE;
        for (Location pLoc : playerPositions.values()) {
            // Players in other worlds are ignored; distanceSquared needs both locations in the
            // same world.
            if (!pLoc.getWorld().equals(entityLoc.getWorld())) continue;
            double dsq = entityLoc.distanceSquared(pLoc);
            if (dsq < minSq) minSq = dsq;
        }
        return minSq;
    }

    // ---- Getterlar ----
    public boolean isEnabled()            { return enabled; }
    public int  getTrackedEntityCount()   { return entityTasks.size(); }
    public int  getTrackedPlayerCount()   { return playerPositions.size(); }
    public long getTotalFrozenEvents()    { return totalFrozenEvents.get(); }
    public long getTotalThrottledEvents() { return totalThrottledEvents.get(); }

    public long countByState(ThrottleState state) {
        return entityStates.values().stream().filter(s -> s == state).count();
    }
}
