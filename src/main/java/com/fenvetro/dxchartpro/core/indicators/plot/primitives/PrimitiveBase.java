/*
 * Base for graphic primitives that gives each instance an identity string made of its runtime
 * class name and a counter, such as PrimitiveLabel_7. Equality and hashing use only that string,
 * so two primitives with identical content are unequal unless one is a clone of the other. It also
 * keeps a System.nanoTime timestamp, which updateTimestamp refreshes, and a numeric tag that
 * starts as NaN.
 */
package com.fenvetro.dxchartpro.core.indicators.plot.primitives;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;
import lombok.Setter;

@Getter
public abstract class PrimitiveBase implements Cloneable {

    private long timestamp;

    /**
     * One counter serves every subclass, so the numbers rise across all types, not per type; the
     * static counter is initialized before any instance exists even though it is declared below.
     */
    private final String uniqueId = getClass().getSimpleName() + "_" + COUNTER.incrementAndGet();
    private static final AtomicLong COUNTER = new AtomicLong(0L);

    @Setter
    private double tag = Double.NaN;

    protected PrimitiveBase() {
        updateTimestamp();
    }

    public void updateTimestamp() {
        timestamp = System.nanoTime();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PrimitiveBase)) {
            return false;
        }
        PrimitiveBase that = (PrimitiveBase) object;
        return Objects.equals(uniqueId, that.uniqueId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uniqueId);
    }

    @Override
    public PrimitiveBase clone() {
        try {
            PrimitiveBase clone = (PrimitiveBase) super.clone();
            clone.tag = tag;
            clone.timestamp = timestamp;
            return clone;
        } catch (CloneNotSupportedException e) {
            // impossible to occur inside Object.clone() for Cloneable subclass
            throw new AssertionError();
        }
    }

}
