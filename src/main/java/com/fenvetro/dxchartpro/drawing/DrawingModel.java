/*
 * Holds the base behavior that each drawing model shares: event firing, cloning and listener
 * registration. Cloning and listener registration both find fields by reflection. They walk from
 * the runtime class up to, but not including, DrawingModel and pick fields annotated with
 * OriginatorState. Listener changes made here are passed on to every such field whose declared
 * type is a SimpleModel, so a listener on the drawing also hears from its nested state models.
 */
package com.fenvetro.dxchartpro.drawing;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.base.OriginatorHelper;
import com.fenvetro.dxchartpro.base.OriginatorState;
import com.fenvetro.dxchartpro.base.PersistOnClone;
import com.fenvetro.dxchartpro.base.SimpleModel;
import com.fenvetro.dxchartpro.event.DrawingEvent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drawing model is a top of the drawing models hierarchy.<br/>
 * Encapsulates data and actions relating to drawings.
 */
public abstract class DrawingModel extends SimpleModel<DrawingEvent> implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(DrawingModel.class);

    public static final double DEFAULT_PRICE = Double.NaN;
    public static final long DEFAULT_TIME = -1;

    /**
     * Returns this drawing type.
     *
     * @return this drawing type.
     */
    abstract public DrawingType getType();

    /**
     * Returns an empty list by default; two-point models override it to return both prices.
     */
    public List<Double> getPrices() {
        return Collections.emptyList();
    }

    @Override
    public void fireModelChanged() {
        // The no-argument form reports CHANGED, while the point setters in the two-point model
        // report REPAINT.
        fireModelChanged(DrawingEvent.CHANGED);
    }

    @Override
    public DrawingModel clone() throws CloneNotSupportedException {
        // super.clone gives a shallow copy; each originator-state field is then overwritten,
        // either by sharing the same reference (PersistOnClone) or by a value cloned through
        // OriginatorHelper.
        DrawingModel obj = (DrawingModel) super.clone();
        AtomicInteger counter = new AtomicInteger(0);
        processOriginatorStates(field -> {
            try {
                field.setAccessible(true);
                if (field.isAnnotationPresent(PersistOnClone.class)) {
                    field.set(obj, field.get(this));
                } else {
                    Object clonedValue = OriginatorHelper.cloneFieldValue(this, field);
                    // A cloned nested model has its listeners cleared, so it starts with none
                    // rather than carrying the ones it had before cloning.
                    if (clonedValue instanceof SimpleModel) {
                        ((ObservableModel)clonedValue).clearListeners();
                    }
                    field.set(obj, clonedValue);
                    counter.incrementAndGet();
                }
            } catch (IllegalAccessException e) {
                // If this happens, the field keeps the reference that the shallow super.clone
                // copied.
                log.warn("Unable to clone field {}", field);
            }
        }, field -> field.isAnnotationPresent(OriginatorState.class));
        return obj;
    }

    public void normalize() {
    }

    public void cleanupDefaults() {
    }

    /**
     * By default a drawing counts as visible for any range; the two-point model narrows this to
     * its own time span.
     */
    public boolean isVisibleForTimeInterval(long timeStart, long timeEnd) {
        return true;
    }

    @Override
    public void addModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.addModelListener(listener);
        // Adds the same listener to every nested state model.
        processOriginatorStateValues(state -> state.addModelListener(listener));
    }

    @Override
    public void removeModelListener(@NotNull ModelListener<DrawingEvent> listener) {
        super.removeModelListener(listener);
        processOriginatorStateValues(state -> state.removeModelListener(listener));
    }

    @Override
    public void removeModelListenerByType(@NotNull Class<?> listenerClass) {
        super.removeModelListenerByType(listenerClass);
        processOriginatorStateValues(state -> state.removeModelListenerByType(listenerClass));
    }

    private void processOriginatorStateValues(Consumer<SimpleModel<DrawingEvent>> consumer) {
        processOriginatorStates(
            field -> {
                try {
                    field.setAccessible(true);
                    consumer.accept((SimpleModel<DrawingEvent>) field.get(this));
                } catch (IllegalAccessException e) {
                    // Converts the failure to an unchecked exception, unlike clone, which only
                    // logs it.
                    throw new RuntimeException(e);
                }
            },
            field -> field.isAnnotationPresent(OriginatorState.class) && SimpleModel.class.isAssignableFrom(field.getType()));
    }

    private void processOriginatorStates(Consumer<Field> consumer, Predicate<Field> verifier) {
        // Subclass fields come first, then fields from each superclass in turn.
        for (Field field : getOriginatorStateFields(this, verifier)) {
            field.setAccessible(true);
            consumer.accept(field);
        }
    }

    /**
     * Iterate over parents and collect model's fields accepted by the verifier.
     *
     * @param obj model to inspect
     * @param verifier filter for the fields
     * @return list of accepted fields
     */
    private static Collection<Field> getOriginatorStateFields(DrawingModel obj, Predicate<Field> verifier) {
        Collection<Field> result = new ArrayList<>();
        Class<?> clz = obj.getClass();
        // The walk stops before DrawingModel, so fields declared in DrawingModel or its
        // superclasses are never visited; the null check ends the walk if DrawingModel is never
        // reached.
        while (clz != null && !clz.equals(DrawingModel.class)) {
            collectFields(result, clz, verifier);
            clz = clz.getSuperclass();
        }
        return result;
    }

    private static void collectFields(Collection<Field> result, Class<?> clz, Predicate<Field> verifier) {
        // getDeclaredFields includes private fields but not inherited ones, which is why the
        // caller walks up the class chain.
        for (Field field : clz.getDeclaredFields()) {
            if (verifier.test(field)) {
                result.add(field);
            }
        }
    }
}
