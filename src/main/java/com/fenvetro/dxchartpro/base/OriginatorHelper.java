/*
 * Snapshots and restores, by reflection, the fields marked OriginatorState on objects whose class
 * carries Originator. getState builds a UniversalMemento, which walks the class hierarchy and,
 * recursively, nested Originator values. It stores a clone of each field value under a key made of
 * a dotted path and the Field. restore writes clones of those values back in place and calls
 * fireModelChanged on each ObservableModel that had a field actually changed. getChangedGroups
 * compares live values with the snapshot and reports the group of each field that differs.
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
 * Originator helper methods.
 */
public final class OriginatorHelper {
    // Utility class, methods are static
    private OriginatorHelper() {
        // Throwing here also stops instantiation through reflection.
        throw new IllegalAccessError();
    }

    /**
     * Returns null rather than a memento when the object is null or its class lacks Originator, so
     * callers must check the result.
     */
    public static Memento getState(Object originator) {
        return hasState(originator) ? new UniversalMemento(originator) : null;
    }

    public static boolean hasState(Object originator) {
        Class<?> origClass = originator == null ? null : originator.getClass();
        return origClass != null && origClass.isAnnotationPresent(Originator.class);
    }

    /**
     * Reads the field's current value and copies it with the same cloneObject rules the memento
     * uses.
     */
    public static Object cloneFieldValue(Object object, Field field) {
        return UniversalMemento.cloneObject(UniversalMemento.getFieldValue(object, field));
    }

    /**
     * Compares only OriginatorState fields found in obj1's class hierarchy, using Objects.equals,
     * so array values are compared by reference. Two nulls are equal, and one null is not. obj2 is
     * expected to be an instance of obj1's class, since fields are read from that hierarchy.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == null || obj2 == null) {
            return obj1 == null && obj2 == null;
        }

        try {
            for (Class<?> objClass = obj1.getClass(); objClass != null; objClass = objClass.getSuperclass()) {
                for (Field field : objClass.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(OriginatorState.class)) {
                        if (!Objects.equals(field.get(obj1), field.get(obj2))) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            // Failing to read a field is reported as "not equal" instead of an exception.
            return false;
        }
    }

    /**
     * SHALLOW visits only the top-level annotated fields. DEEP also recurses into Originator
     * values. LEAF recurses the same way but does not pass the Originator-typed fields themselves
     * to the callback.
     */
    private enum ProcessMode { SHALLOW, DEEP, LEAF }

    /**
     * Map key for one field occurrence in the object graph; the same Field reached by different
     * paths, such as two array elements, differs by qualifier.
     */
    private static class QualifiedField {

        private static final String EMPTY_QUALIFIER = "";

        private final String qualifier; // qualified object name

        private final Field field;

        public static QualifiedField create(String qualifier, @NotNull Field field) {
            // A null qualifier is turned into the empty string, so equals and hashCode need no
            // null checks.
            return new QualifiedField(qualifier == null ? EMPTY_QUALIFIER : qualifier, field);
        }

        private QualifiedField(@NotNull String qualifier, @NotNull Field field) {
            this.qualifier = qualifier;
            this.field = field;
        }

        @Override
        public String toString() {
            return "QualifiedField{" + "qualifier='" + qualifier + '\'' + ", field=" + field + '}';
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
    }

    private static class UniversalMemento implements Memento {

        /**
         * Captured object used by restore() and getChangedGroups; restore(Object, ...) may target
         * another object, whose keys match only where its graph has the same paths.
         */
        private final Object originator;

        private final Map<QualifiedField, Object> fieldsMap = new HashMap<>();

        // Private access
        private UniversalMemento(@NotNull Object originator) {
            this.originator = originator;
            // The snapshot is taken eagerly, so later changes to the originator do not affect the
            // stored values.
            saveFields(originator, fieldsMap);
        }

        @Override
        public void restore() {
            restoreFields(originator, fieldsMap, Collections.emptySet());
        }

        @Override
        public void restore(Object origin, Collection<String> excludeGroups) {
            Set<String> excludesGroupsSet = excludeGroups == null ? Collections.emptySet() : new HashSet<>(excludeGroups);
            restoreFields(origin, fieldsMap, excludesGroupsSet);
        }

        @Override
        public Set<String> getChangedGroups() {
            Set<String> changedGroups = new HashSet<>();
            // Starts at the root with an empty qualifier so the keys built match those produced by
            // saveFields.
            findChangedGroups(originator, "", changedGroups, ProcessMode.DEEP);
            return changedGroups;
        }

        /**
         * Once a group is recorded, fields of that group are skipped. If a differing value has a
         * non-null stored value and is itself an Originator, this recurses into it instead of
         * recording the field's own group. For example, if the nested field x (group "b") of child
         * (group "a") changed, "b" is reported rather than "a". If child's stored value was null,
         * "a" is reported.
         */
        private void findChangedGroups(Object originator, String origUID, Set<String> changedGroups, ProcessMode processMode) {
            processFields(originator, origUID, (object, objField) -> {
                Field field = objField.getField();
                if (field.isAnnotationPresent(OriginatorState.class)) {
                    OriginatorState originatorState = field.getAnnotation(OriginatorState.class);
                    if (!changedGroups.contains(originatorState.group())) {
                        Object newValue = fieldsMap.get(objField);
                        Object value = getFieldValue(object, field);
                        if (!areEquals(newValue, value)) {
                            // if the stored value exists and the current value is an Originator, propagate the processing one level deeper
                            boolean isMemento = value != null && isStateOrArrayOfStates(value.getClass());
                            if (newValue != null && isMemento) {
                                String fieldQualifier = getFieldQualifier(origUID, field, null);
                                findChangedGroups(value, fieldQualifier, changedGroups, processMode);
                            }
                            // otherwise the values just differ - register group
                            else {
                                // field originator was changed, add its group to the changed groups
                                changedGroups.add(originatorState.group());
                            }
                        }
                    }
                }
            }, processMode);
        }

        /**
         * DEEP mode stores Originator-typed fields too, alongside every nested field, each under
         * its own path.
         */
        private static void saveFields(Object originator, Map<QualifiedField, Object> fieldsMap) {
            processFields(originator, "", (object, field) -> fieldsMap.put(field, cloneFieldValue(object, field.getField())), ProcessMode.DEEP);
        }

        /**
         * LEAF mode writes only plain fields, so nested Originator objects are not replaced; their
         * contents are restored in place. Stored values are cloned again before writing, so one
         * memento can be restored repeatedly. An object is added once per field that changed, so
         * it may be notified several times.
         */
        private static void restoreFields(Object origin, Map<QualifiedField, Object> fieldsMap, Collection<String> excludeGroups) {
            // Collection of changed objects
            Collection<Object> changedObjects = new ArrayList<>();

            // Restore all leaf fields from map
            processFields(origin, "", (object, objField) -> {
                // Do restore, if field is not excluded (by group)
                if (!hasOriginatorStateGroups(objField.getField(), excludeGroups))
                    if (setFieldValue(object, objField.getField(), cloneObject(fieldsMap.get(objField))))
                        changedObjects.add(object);
            }, ProcessMode.LEAF);

            // Send changed models event
            changedObjects.forEach(UniversalMemento::fireModelChanged);
        }

        // Utility method
        private static void processFields(Object originator, String parentQualifier, BiConsumer<Object, QualifiedField> processField, ProcessMode processMode) {
            // A null nested value ends the recursion for that branch.
            if (originator == null)
                return;

            // Walks up the superclasses so inherited annotated fields are included, visiting
            // subclass fields first.
            for (Class<?> objClass = originator.getClass(); objClass != null; objClass = objClass.getSuperclass()) {
                for (Field field : objClass.getDeclaredFields()) {
                    if (field.isAnnotationPresent(OriginatorState.class)) {
                        Class<?> fieldType = field.getType();
                        // Decided from the declared field type, not from the runtime class of the
                        // value.
                        boolean isStateOrArrayOfStates = isStateOrArrayOfStates(fieldType);

                        // on leaf level don't process any Originator
                        if (!(isStateOrArrayOfStates && ProcessMode.LEAF == processMode)) {
                            // First process all fields
                            processField.accept(originator, QualifiedField.create(parentQualifier, field));
                        }

                        // SHALLOW mode stops here, without descending.
                        if (ProcessMode.DEEP == processMode || ProcessMode.LEAF == processMode) {
                            // Only do deep process if field isn't null and is Originator state
                            Object value = getFieldValue(originator, field);
                            // For example, element 2 of field items under the root gets the
                            // qualifier "items[2].".
                            if (value != null && isStateOrArrayOfStates) {
                                // Create qualifier, including [n] index if field of Iterable type
                                if (Iterable.class.isAssignableFrom(fieldType)) {
                                    // If iterable we need to process nested objects too
                                    int i = 0;
                                    for (Object o : (Iterable<?>)value) {
                                        String fieldQualifier = getFieldQualifier(parentQualifier, field, i++);
                                        processFields(o, fieldQualifier, processField, processMode);
                                    }
                                }

                                // A non-array Iterable field also reaches the else branch, so the
                                // container itself is visited under the unindexed qualifier as
                                // well.
                                if (fieldType.isArray()) {
                                    // If array we need to process nested objects too
                                    for (int i = 0; i < ((Object[])value).length; i++) {
                                        String fieldQualifier = getFieldQualifier(parentQualifier, field, i);
                                        processFields(((Object[])value)[i], fieldQualifier, processField, processMode);
                                    }
                                } else {
                                    // Process only one non array qualified object
                                    String fieldQualifier = getFieldQualifier(parentQualifier, field, null);
                                    processFields(value, fieldQualifier, processField, processMode);
                                }
                            }

                        }
                    }
                }
            }
        }

        // Utility method
        private static boolean hasOriginatorStateGroups(AnnotatedElement field, Collection<String> groups) {
            // Returns false for unannotated fields; processFields only passes annotated ones.
            boolean result = false;
            if (field.isAnnotationPresent(OriginatorState.class)) {
                OriginatorState originatorState = field.getAnnotation(OriginatorState.class);
                result = groups.contains(originatorState.group());
            }
            return result;
        }

        // Utility method
        @SuppressWarnings("StringBufferReplaceableByString")
        private static String getFieldQualifier(String parentQualifier, Member field, Integer index) {
            // Each segment ends with a dot, so segments chain without separators: parent "a.",
            // field b, index 1 gives "a.b[1].".
            StringBuilder queryBuilder = new StringBuilder(parentQualifier == null ? "" : parentQualifier);

            queryBuilder.append(field.getName());
            if (index != null) {
                queryBuilder.append("[").append(index).append("]");
            }
            queryBuilder.append(".");  // append '.'

            return queryBuilder.toString();
        }

        // Utility method
        private static boolean setFieldValue(Object object, Field field, Object value) {
            try {
                Object oldValue = getFieldValue(object, field);
                boolean result = false;
                // Writes only when the value differs and reports whether it wrote; that result
                // decides which objects get fireModelChanged.
                if (!areEquals(oldValue, value)) {
                    field.setAccessible(true);
                    field.set(object, value);
                    result = true;
                }
                return result;
            } catch (IllegalAccessException e) {
                // Cannot access a field..
                throw new IllegalAccessError(object.getClass().getCanonicalName() + "." + field.getName());
            }
        }

        // Utility method
        private static boolean areEquals(Object oldValue, Object value) {
            // Object arrays are compared element by element, but shallowly; a double[] falls
            // through to Objects.equals, which compares arrays by reference.
            if (oldValue instanceof Object[] && value instanceof Object[]) {
                return Arrays.equals((Object[]) oldValue, (Object[]) value);
            }
            return Objects.equals(oldValue, value);
        }

        // Utility method
        private static Object getFieldValue(Object object, Field field) {
            try {
                // Accessibility is set on every read because the same Field objects are reached
                // from several entry points.
                field.setAccessible(true);
                return field.get(object);
            } catch (IllegalAccessException e) {
                // Cannot access a field..
                throw new IllegalAccessError(object.getClass().getCanonicalName() + "." + field.getName());
            }
        }

        // Utility method
        private static Object cloneObject(Object object) {
            // double[] is copied directly; other primitive arrays are not handled by this branch.
            if (object instanceof double[]) {
                return ((double[])object).clone();
            }
            if (object instanceof Object[]) {
                // Try to call clone method for each element of field array
                // If there was an exception, fall back to a shallow copy of the array
                Object[] origArray = (Object[]) object;
                // Starts as a shallow copy, so null and non-Cloneable elements keep their original
                // references.
                Object[] clonedArray = origArray.clone();
                boolean cloneError = false;

                for (int i = 0; i < origArray.length; i++) {
                    if (origArray[i] instanceof Cloneable) {
                        try {
                            // Elements that are not Cloneable keep the original reference in the copy.
                            clonedArray[i] = origArray[i].getClass().getMethod("clone").invoke(origArray[i]);
                        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            cloneError = true;
                            break;
                        }
                    }
                }
                // On any failure, a fresh shallow copy is returned so that no element is
                // half-cloned.
                return !cloneError ? clonedArray : origArray.clone();
            }
            try {
                // A null value and non-Cloneable values such as strings or boxed numbers are
                // returned as the same reference. getMethod finds only a public clone method.
                return object instanceof Cloneable ? object.getClass().getMethod("clone").invoke(object) : object;
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Cannot publicly invoke clone.. weird
                throw new IllegalAccessError(e.getMessage());
            }
        }

        // Utility method
        private static void fireModelChanged(Object model) {
            // Only ObservableModel instances are notified; other changed objects are silently
            // skipped.
            if (model instanceof ObservableModel) {
                ((ObservableModel) model).fireModelChanged();
            }
        }

        private static boolean isStateOrArrayOfStates(Class<?> clz) {
            // Matches a class carrying Originator or an array of such a class; an Iterable counts
            // only if its declared type itself carries Originator.
            return clz.isAnnotationPresent(Originator.class)
                    || (clz.isArray() && clz.getComponentType().isAnnotationPresent(Originator.class));
        }
    }
}
