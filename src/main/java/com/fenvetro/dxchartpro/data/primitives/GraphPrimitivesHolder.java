/*
 * Keeps graphic primitives per indicator UUID in static maps: STORAGE holds each indicator's list,
 * COUNTERS tracks how many primitives of each type it holds, and LIMITS stores per-type caps. Each
 * public add appends a primitive and bumps its counter, then gc drops the oldest primitives of
 * that type once the count exceeds the limit by more than the overhead fraction. Readers get
 * copies taken under the list's monitor, which also guards the counters, while limits use their
 * own lock.
 */
package com.fenvetro.dxchartpro.data.primitives;

import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphPrimitivesHolder {
    private static final Logger log = LoggerFactory.getLogger(GraphPrimitivesHolder.class);
    /**
     * Ceiling for every per-type limit: updateLimit clamps requests to it, and getLimit returns it
     * when no limit was set.
     */
    static final int MAX_PRIMITIVES_OF_ONE_TYPE = 16100;
    /**
     * Fraction of the limit the count may exceed before gc trims; with a limit of 100, trimming
     * starts at 121 primitives of one type.
     */
    static final double GC_OVERHEAD_ACCEPTABLE = 0.2;
    private static final Map<UUID, List<IGraphicPrimitive>> STORAGE = new ConcurrentHashMap<>();
    private static final Map<UUID, Map<GraphPrimitiveType, AtomicInteger>> COUNTERS =
            new ConcurrentHashMap<>();
    /**
     * A plain HashMap, so every access goes through synchronized (LIMITS).
     */
    private static final Map<UUID, Map<GraphPrimitiveType, Integer>> LIMITS = new HashMap<>();

    private GraphPrimitivesHolder() {
    }

    public static void add(UUID indicator, @NotNull IGraphicPrimitive primitive) {
        add(indicator, primitive, false);
    }

    /**
     * Drops the list and the counters together so they stay consistent; limits in LIMITS are kept.
     */
    public static void clear(UUID indicator) {
        STORAGE.remove(indicator);
        COUNTERS.remove(indicator);
    }

    /**
     * Get the collection of primitives
     * @param indicator - indicator to which the primitives are applied
     * @return - collection of primitives
     */
    public static Collection<IGraphicPrimitive> get(UUID indicator) {
        return Optional.ofNullable(STORAGE.get(indicator))
                .map(primitives -> {
                    // Copies under the list's monitor, so the caller gets a snapshot that later
                    // adds or removals cannot change.
                    synchronized (primitives) {
                        return primitives.stream()
                                .collect(Collectors.toList());
                    }
                })
                .orElse(Collections.emptyList());
    }

    /**
     * Get the collection of primitives
     * @param indicator - indicator to which the primitives are applied
     * @return - collection of primitives, or empty collection if not found
     */
    public static Collection<IGraphicPrimitive> get(UUID indicator, int startBar, int endBar) {
        return Optional.ofNullable(STORAGE.get(indicator))
                .map(primitives -> {
                    // Reversed bounds are swapped, so get(id, 10, 5) behaves like get(id, 5, 10).
                    int checkedStartBar = Math.min(startBar, endBar);
                    int checkedEndBar = Math.max(startBar, endBar);
                    synchronized (primitives) {
                        // Keeps primitives whose bar span overlaps the range, ends inclusive: a
                        // span of bars 3..5 matches range 5..8 but not 6..8.
                        return primitives.stream()
                                .filter((p) ->
                                        p.getStartBar() <= checkedEndBar && p.getEndBar() >= checkedStartBar)
                                .collect(Collectors.toList());
                    }
                })
                .orElse(Collections.emptyList());
    }

    /**
     * Remove primitive
     * @return true if was removed; false otherwise
     */
    public static boolean remove(UUID indicator, IGraphicPrimitive primitive) {
        List<IGraphicPrimitive> primitives = STORAGE.get(indicator);
        Map<GraphPrimitiveType, AtomicInteger> counters = COUNTERS.get(indicator);
        if (primitives != null) {
            synchronized (primitives) {
                // Removes the last equal element, and its type's counter drops inside the same
                // locked block.
                int indexToRemove = primitives.lastIndexOf(primitive);
                if (indexToRemove < 0) {
                    return false;
                }
                primitives.remove(indexToRemove);
                counters.get(primitive.getType()).decrementAndGet();
            }
            return true;
        }
        return false;
    }

    private static void add(UUID indicator, IGraphicPrimitive primitive, boolean isUpdate) {
        Collection<IGraphicPrimitive> primitives = STORAGE.computeIfAbsent(indicator, k -> new ArrayList<>());
        Map<GraphPrimitiveType, AtomicInteger> counters =
                COUNTERS.computeIfAbsent(indicator, k -> new EnumMap<>(GraphPrimitiveType.class));
        // The list monitor also guards the counter map, keeping each counter equal to the number
        // of list entries of its type.
        synchronized (primitives) {
            primitives.add(primitive);
            counters.computeIfAbsent(primitive.getType(), (t) -> new AtomicInteger(0)).incrementAndGet();
        }
        if (!isUpdate) {
            gc(indicator, primitive.getType());
        }
    }

    private static void gc(UUID indicator, GraphPrimitiveType type) {
        List<IGraphicPrimitive> primitives = STORAGE.get(indicator);
        Map<GraphPrimitiveType, AtomicInteger> counters =
                COUNTERS.get(indicator);
        if (primitives != null) {
            int removed = 0;
            int toBeRemoved;
            boolean doRemove;
            synchronized (primitives) {
                AtomicInteger counter = counters.computeIfAbsent(type, (t) -> new AtomicInteger());
                int limit = getLimit(indicator, type);
                // Excess over the limit; trimming happens only when it exceeds
                // GC_OVERHEAD_ACCEPTABLE times the limit, which batches removals. Example: limit
                // 100 and count 120 give 20, which is not above 20, so nothing goes; count 121
                // gives 21, so the 21 oldest go and 100 remain.
                toBeRemoved = counter.get() - limit;
                doRemove = toBeRemoved > GC_OVERHEAD_ACCEPTABLE * limit;
                if (doRemove) {
                    int primitivesSize = primitives.size();
                    List<Pair<Long, Integer>> timesAndIndexes = new ArrayList<>(primitivesSize);
                    for (int i = 0; i < primitivesSize; i++) {
                        IGraphicPrimitive primitive = primitives.get(i);
                        if (primitive.getType() == type) {
                            timesAndIndexes.add(new Pair<>(primitive.getTimestamp(), i));
                        }
                    }
                    // Oldest first, so the first toBeRemoved pairs are the oldest; the sort is
                    // stable, so equal timestamps keep list order.
                    timesAndIndexes.sort(Comparator.comparingLong(Pair::getFirst));
                    List<Integer> indexesToRemove = timesAndIndexes.subList(0, toBeRemoved).stream()
                            .map(Pair::getSecond)
                            .sorted()
                            .collect(Collectors.toList());
                    // Removing from the highest index down keeps the remaining indexes valid,
                    // because each removal shifts only later elements.
                    for (int i = indexesToRemove.size() - 1; i >= 0; i--) {
                        primitives.remove(indexesToRemove.get(i).intValue());
                        removed++;
                    }
                    counter.set(counter.get() - removed);
                }
            }
            if (doRemove) {
                reportGCResults(type, toBeRemoved, removed);
            }
        }
    }

    public static void updateLimit(UUID indicator, GraphPrimitiveType type, Integer limit) {
        // Requests above the ceiling are clamped; an unchanged limit returns without touching
        // LIMITS.
        int newLimit = Math.min(MAX_PRIMITIVES_OF_ONE_TYPE, limit);
        int previousLimit = getLimit(indicator, type);
        if (previousLimit == newLimit) {
            return;
        }
        doUpdateLimit(indicator, type, newLimit);
        // Only a lower limit can create excess, so gc runs then under the same overhead rule; a
        // small reduction may trim nothing until later adds.
        if (newLimit < previousLimit) {
            gc(indicator, type);
        }
    }

    public static int getLimit(UUID indicator, GraphPrimitiveType type) {
        synchronized (LIMITS) {
            final Map<GraphPrimitiveType, Integer> limitations = LIMITS.get(indicator);
            return limitations != null ? limitations.getOrDefault(type, MAX_PRIMITIVES_OF_ONE_TYPE) :
                    MAX_PRIMITIVES_OF_ONE_TYPE;
        }
    }

    private static void reportGCResults(GraphPrimitiveType type, int toBeRemoved, int removed) {
        if (toBeRemoved > 0) {
            if (removed != toBeRemoved) {
                log.error("Garbage collection error. For type {} requested to remove {}, actually removed {}", type,
                        toBeRemoved, removed);
            } else {
                log.trace("Garbage collected {} primitives of type {}", toBeRemoved, type);
            }
        }
    }

    private static void doUpdateLimit(UUID indicator, GraphPrimitiveType type, int limit) {
        synchronized (LIMITS) {
            Map<GraphPrimitiveType, Integer> limitations =
                    LIMITS.computeIfAbsent(indicator, uuid -> new EnumMap<>(GraphPrimitiveType.class));
            limitations.put(type, limit);
            log.trace("Set primitives limit for type {} to {}", type, limit);
        }
    }
}
