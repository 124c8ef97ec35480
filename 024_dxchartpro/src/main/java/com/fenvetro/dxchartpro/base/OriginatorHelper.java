/*
 * Snapshots and restores, by reflection, the fields marked with OriginatorState on objects whose
 * class carries the Originator annotation. getState builds a UniversalMemento, which uses
 * processFields to walk the object and its superclasses. The walk also enters any nested
 * originator values: single objects, annotated Iterables and arrays. It stores a clone of every
 * marked field under a QualifiedField key, made of a dotted path prefix plus the Field. restore
 * writes clones back, skipping unchanged fields and excluded groups, then notifies each
 * ObservableModel it changed; getChangedGroups reports the groups whose values differ. Save and
 * restore build the same path keys, so values line up only while the object graph keeps its shape.
 */
package com.fenvetro.dxchartpro.base;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static entry points; the memento and key types below are private, so callers reach
 * snapshots only through Memento and these helpers.
 */
public final class OriginatorHelper {

    /**
     * This class cannot be instantiated.
     */
    private OriginatorHelper() {
        // Throwing, rather than only being private, also stops an instance being made through
        // reflection.
        throw new IllegalAccessError();
    }

    /**
     * Returns an instance of the {@link Memento}
     * holding state of the specified object if its class has
     * {@link Originator} annotation.
     *
     * @param object object to be saved.
     * @return A memento instance, or {@code null} if the specified class is not annotated.
     */
    public static Memento getState(Object object) {
        // A null object or a class without the Originator annotation yields null; otherwise the
        // constructor takes the snapshot at once, so restore returns the object to its state at
        // this call.
        return !hasState(object) ? null : new UniversalMemento(object);
    }

    /**
     * Only the runtime class of the object is checked for the annotation; a null object never has
     * state.
     */
    public static boolean hasState(Object object) {
        return object != null &&
                object.getClass().isAnnotationPresent(Originator.class);
    }

    /**
     * Reads the field by reflection and passes the value through cloneObject, so the caller gets a
     * copy of arrays and Cloneable values and the same reference for anything else.
     */
    public static Object cloneFieldValue(Object originator, Field field) {
        return UniversalMemento.cloneObject(UniversalMemento.getFieldValue(originator, field));
    }

    /**
     * Compares two objects by their OriginatorState fields only, walking the declared fields of
     * object1's class and every superclass without entering nested originators. Two nulls are
     * equal; one null is not. Values go through Objects.equals, so an array field matches only
     * when both objects hold the same array instance. An IllegalAccessException gives false.
     */
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "java:S3776"})
    public static boolean equals(Object object1, Object object2) {
        if (object1 == null || object2 == null)
            return object1 == null && object2 == null;

        try {
            Class<?> originatorClass = object1.getClass();
            while (originatorClass != null) {
                final Field[] fields = originatorClass.getDeclaredFields();
                for (Field field : fields) {
                    // Private fields must be made accessible first, otherwise get throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(OriginatorState.class) &&
                            !Objects.equals(field.get(object1), field.get(object2))) {
                        return false;
                    }
                }
                // getDeclaredFields leaves out inherited fields, so the loop climbs the hierarchy
                // until getSuperclass returns null above Object.
                originatorClass = originatorClass.getSuperclass();
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }

    /**
     * Snapshot bound to one originator: fieldsMap maps each path-qualified marked field to a clone
     * of its value at construction, and originator is the object that restore() and
     * getChangedGroups() work on.
     */
    private static class UniversalMemento implements Memento {
        private final Map<QualifiedField, Object> fieldsMap = new HashMap<>();
        private final Object originator;

        /**
         * Creates instance of the universal memento.
         */
        private UniversalMemento(@NotNull Object originator) {
            this.originator = originator;
            // Saving runs in DEEP mode, so fields whose type is an originator are stored
            // themselves as well as the fields inside them.
            saveFields(originator, fieldsMap);
        }

        @Override
        public void restore() {
            restoreFields(originator, fieldsMap, Collections.emptySet());
        }

        @Override
        public void restore(Object originator, Collection<String> excludeGroups) {
            // A null exclusion list means every group is restored; copying into a HashSet makes
            // the per-field contains check a hash lookup.
            final Set<String> excludeGroupSet = ((excludeGroups == null) ?
                    Collections.emptySet() : new HashSet<>(excludeGroups));

            // The target may differ from the captured object; its fields are matched by the same
            // path keys, and a path absent from the snapshot reads as null.
            restoreFields(originator, fieldsMap, excludeGroupSet);
        }

        @Override
        public Set<String> getChangedGroups() {
            final Set<String> result = new HashSet<>();
            // Starts at the root with an empty qualifier, matching the keys saveFields produced.
            findChangedGroups(originator, "", result, ProcessMode.DEEP);
            return result;
        }

        /**
         * Adds the group of each marked field whose current value differs from the stored one.
         * When the differing value is itself an originator or array of them and a stored value
         * exists, the outer field's group is not added; the walk descends so only groups of
         * changed inner fields count. A group already found is skipped, so later fields of that
         * group are not compared.
         */
        @SuppressWarnings("java:S3776")
        private void findChangedGroups(final Object object,
                                       final String objectQualifier,
                                       final Set<String> groups,
                                       ProcessMode mode) {
            BiConsumer<Object, QualifiedField> processFunc = (obj, objField) -> {
                final Field field = objField.getField();
                if (field.isAnnotationPresent(OriginatorState.class)) {
                    OriginatorState originatorState = field.getAnnotation(OriginatorState.class);
                    if (!groups.contains(originatorState.group())) {
                        Object storedValue = fieldsMap.get(objField);
                        Object currentValue = getFieldValue(obj, field);
                        // areEquals compares Object[] element by element; other values, double[]
                        // included, use Objects.equals, so a double[] counts as equal only when it
                        // is the same instance.
                        if (!areEquals(storedValue, currentValue)) {
                            boolean isAnnotated = (currentValue != null && isStateOrArrayOfStates(currentValue.getClass()));
                            // A null stored value leaves nothing inside to compare, and a plain
                            // value has no inner fields, so either way the field's own group is
                            // recorded.
                            if (storedValue == null || !isAnnotated)
                                groups.add(originatorState.group());
                            else {
                                String fieldQualifier = getFieldQualifier(objectQualifier, field, null);
                                findChangedGroups(currentValue, fieldQualifier, groups, mode);
                            }
                        }
                    }
                }
            };

            processFields(object, objectQualifier, processFunc, mode);
        }

        private static void saveFields(Object object, Map<QualifiedField, Object> fieldsMap) {
            // Each visited field is stored as a clone so later edits to the live object leave the
            // snapshot untouched.
            BiConsumer<Object, QualifiedField> processFunc = (obj, field) ->
                    fieldsMap.put(field, cloneFieldValue(obj, field.getField()));

            processFields(object, "", processFunc, ProcessMode.DEEP);
        }

        private static void restoreFields(Object object,
                                          Map<QualifiedField, Object> fieldsMap,
                                          Collection<String> excludeGroups) {
            // Objects are gathered and notified only after every field has been written. An object
            // is added once per changed field, so it can be notified more than once.
            final Collection<Object> changedObjects = new ArrayList<>();
            BiConsumer<Object, QualifiedField> processFunc = (obj, objField) -> {
                // Exclusion is per field: excluding the group of an originator-typed field does
                // not stop its inner fields being restored, since LEAF mode never passes such
                // fields here but still descends into them.
                if (!hasOriginatorStateGroups(objField.getField(), excludeGroups))
                    if (setFieldValue(obj, objField.getField(), cloneObject(fieldsMap.get(objField)))) {
                        changedObjects.add(obj);
                    }
            };

            // LEAF keeps nested originator objects in place and restores only their fields, so
            // outside references to those objects see the restored values.
            processFields(object, "", processFunc, ProcessMode.LEAF);
            changedObjects.forEach(UniversalMemento::fireModelChanged);
        }

        /**
         * Calls processField for each OriginatorState field of object and its superclasses, keyed
         * with objectQualifier, then, except in SHALLOW mode, recurses into non-null values whose
         * type is an originator or array of one. For example, a field items holding an annotated
         * Iterable of two elements gives qualifiers items[0]. and items[1]., and color of the
         * first item is keyed as (items[0]., color).
         */
        @SuppressWarnings("java:S3776")
        private static void processFields(Object object,
                                          String objectQualifier,
                                          BiConsumer<Object, QualifiedField> processField,
                                          ProcessMode processMode) {
            if (object == null) {
                return;
            }

            Class<?> originatorClass = object.getClass();
            while (originatorClass != null) {
                final Field[] fields = originatorClass.getDeclaredFields();
                for (Field field : fields) {
                    if (field.isAnnotationPresent(OriginatorState.class)) {
                        Class<?> fieldClass = field.getType();
                        boolean isOriginatorField = isStateOrArrayOfStates(fieldClass);

                        // LEAF skips the callback for originator-typed fields themselves; DEEP and
                        // SHALLOW call it for every marked field.
                        if (!isOriginatorField || ProcessMode.LEAF != processMode) {
                            processField.accept(object, QualifiedField.create(objectQualifier, field));
                        }

                        // True for DEEP and LEAF; SHALLOW stops here without descending.
                        if (ProcessMode.DEEP == processMode || ProcessMode.LEAF == processMode) {
                            Object fieldValue = getFieldValue(object, field);
                            if (fieldValue != null && isOriginatorField) {
                                // Reached only when the declared type is annotated with Originator
                                // and also implements Iterable; each item gets an indexed
                                // qualifier.
                                if (Iterable.class.isAssignableFrom(fieldClass)) {
                                    int index = 0;
                                    for (Object item : (Iterable<?>) fieldValue) {
                                        String fieldQualifier = getFieldQualifier(objectQualifier, field, index++);
                                        processFields(item, fieldQualifier, processField, processMode);
                                    }
                                }

                                // Non-array values, including an Iterable already walked item by
                                // item, are also visited as one object under the plain qualifier;
                                // arrays are walked element by element, and null elements end at
                                // the null check at the top.
                                if (!fieldClass.isArray()) {
                                    String fieldQualifier = getFieldQualifier(objectQualifier, field, null);
                                    processFields(fieldValue, fieldQualifier, processField, processMode);
                                } else {
                                    int i = 0;
                                    while (i < ((Object[]) fieldValue).length) {
                                        String fieldQualifier = getFieldQualifier(objectQualifier, field, i);
                                        processFields(((Object[]) fieldValue)[i], fieldQualifier, processField, processMode);
                                        ++i;
                                    }
                                }

                            }
                        }
                    }
                }
                // Superclass fields keep the same qualifier, since they belong to the same object.
                originatorClass = originatorClass.getSuperclass();
            }
        }

        /**
         * True only when the field is marked and its group is in groups; unmarked fields are never
         * excluded.
         */
        private static boolean hasOriginatorStateGroups(AnnotatedElement field, Collection<String> groups) {
            boolean result = false;
            if (field.isAnnotationPresent(OriginatorState.class)) {
                OriginatorState originatorState = field.getAnnotation(OriginatorState.class);
                result = groups.contains(originatorState.group());
            }
            return result;
        }

        /**
         * Builds the prefix for a nested object's fields: ("", plots, 1) gives plots[1]. and
         * ("plots[1].", style, null) gives plots[1].style. A null prefix counts as empty.
         */
        private static String getFieldQualifier(String objectQualifier, Member field, Integer index) {
            String mainQualifier = ((objectQualifier == null) ? "" : objectQualifier) + field.getName();
            return mainQualifier + ((index != null) ? ("[" + index + "]") : "") + ".";
        }

        /**
         * Writes only when areEquals finds a difference and reports whether it wrote, which
         * decides whether the owner gets notified.
         */
        private static boolean setFieldValue(Object obj, Field field, Object value) {
            try {
                Object fieldValue = getFieldValue(obj, field);
                boolean changed = false;
                if (!areEquals(fieldValue, value)) {
                    field.setAccessible(true);
                    field.set(obj, value);
                    changed = true;
                }
                return changed;
            } catch (IllegalAccessException e) {
                // Turned into an unchecked error naming class and field, so the BiConsumer lambdas
                // that call this need not handle a checked exception.
                throw new IllegalAccessError(obj.getClass().getCanonicalName() + "." + field.getName());
            }
        }

        /**
         * Two Object[] values are equal when their elements are pairwise equal; anything else,
         * including primitive arrays or an array against a non-array, falls to Objects.equals.
         */
        private static boolean areEquals(Object value1, Object value2) {
            if (value1 instanceof Object[] && value2 instanceof Object[])
                return Arrays.equals(((Object[]) value1), ((Object[]) value2));
            return Objects.equals(value1, value2);
        }

        private static Object getFieldValue(Object obj, Field field) {
            try {
                field.setAccessible(true);
                return field.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalAccessError(obj.getClass().getCanonicalName() + "." + field.getName());
            }
        } // getFieldValue

        /**
         * Copies a value for storage or restore: double[] gets a new array; Object[] gets a new
         * array whose Cloneable elements are cloned and whose others are shared; other Cloneable
         * objects are cloned; anything else, null included, comes back as the same reference. For
         * example {p, "x"} with p Cloneable yields {p.clone(), "x"}.
         */
        @SuppressWarnings("java:S3776")
        private static Object cloneObject(Object obj) {
            if (obj instanceof double[]) {
                return ((double[]) obj).clone();
            } else if (obj instanceof Object[]) {
                Object[] source = ((Object[]) obj);
                Object[] cloned = source.clone();
                boolean cloneError = false;

                for (int i = 0 ; i < source.length; i++) {
                    if (source[i] instanceof Cloneable) {
                        try {
                            // getMethod finds only public methods, so a Cloneable class that does
                            // not make clone public ends in NoSuchMethodException.
                            cloned[i] = source[i].getClass().getMethod("clone").invoke(source[i]);
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            cloneError = true;
                            break;
                        }
                    }
                }
                // If any element clone fails, the partly filled copy is dropped and a fresh
                // shallow copy sharing every element is returned.
                return !cloneError  ? cloned : source.clone();
            } else {
                try {
                    return (obj instanceof Cloneable) ? obj.getClass().getMethod("clone").invoke(obj) : obj;
                } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                    // Unlike the array case, a failed clone of a single object is not recovered;
                    // it surfaces as an IllegalAccessError carrying the cause message.
                    throw new IllegalAccessError("Error clonning object of class '" +
                            obj.getClass().getCanonicalName() + "': " + e.getMessage());
                }
            }
        } // cloneObject

        private static void fireModelChanged(Object model) {
            // Only models implementing ObservableModel are told; other changed objects get no
            // notice.
            if (model instanceof ObservableModel) {
                ((ObservableModel) model).fireModelChanged();
            }
        }

        /**
         * Arrays count only when their direct component type is annotated, so an array of arrays
         * of originators is not descended into.
         */
        private static boolean isStateOrArrayOfStates(Class<?> clz) {
            return clz.isAnnotationPresent(Originator.class) ||
                    (clz.isArray() && clz.getComponentType().isAnnotationPresent(Originator.class));
        }
    } // UniversalMemento

    /**
     * SHALLOW: callback per marked field, no descent. DEEP: callback for every marked field, then
     * descent into nested originators. LEAF: descent as in DEEP, but no callback for the
     * originator-typed fields themselves.
     */
    private enum ProcessMode {SHALLOW, DEEP, LEAF}

    /**
     * Map key pairing a Field with the path prefix of the object it was read from, so the same
     * declared field in two list items or two nested objects gets separate entries; equals and
     * hashCode use both parts.
     */
    private static class QualifiedField {
        private static final String EMPTY_QUALIFIER = "";
        private final String qualifier;
        private final Field field;

        /**
         * Creates instance of {@code QualifiedField} class
         *
         * @param qualifier external qualifier for the field.
         *                  A {@code null} qualifier is replaced with {@link #EMPTY_QUALIFIER},
         *                  which is used if the field does not need to be qualified.
         * @param field the field to be qualified.
         * @return An instance of {@code QualifiedField} class.
         */
        public static QualifiedField create(String qualifier, @NotNull Field field)  {
            return new QualifiedField((qualifier == null) ? EMPTY_QUALIFIER : qualifier, field);
        }

        /**
         * Creates instance of {@code QualifiedField} class
         *
         * @param qualifier external qualifier for the field. Cannot be {@code null}.
         *                  However, {@link #EMPTY_QUALIFIER} may be used if the field
         *                  do not need to be qualified.
         * @param field the field to be qualified.
         */
        private QualifiedField(@NotNull String qualifier, @NotNull Field field) {
            this.qualifier = qualifier;
            this.field = field;
        }

        @Override
        public String toString() {
            return "QualifiedField{" +
                    "qualifier='" + qualifier + '\'' +
                    ", field=" + field +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            if (!(o instanceof QualifiedField)) return false;

            QualifiedField that = (QualifiedField) o;

            if (!qualifier.equals(that.qualifier)) return false;
            return field.equals(that.field);
        }

        @Override
        public int hashCode() {
            int result = qualifier.hashCode();
            result = 31 * result + field.hashCode();
            return result;
        }

        public Field getField() {
            return field;
        }
    } // class QualifiedField
}
