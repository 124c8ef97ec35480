/*
 * Takes reflective snapshots of objects whose class carries @Originator and writes them back
 * later. getState walks every @OriginatorState field of the object and its superclasses,
 * descending into fields whose declared type is itself @Originator, and stores one value per field
 * keyed by its dotted path plus the Field. restore writes those values onto the plain fields of a
 * target, skipping excluded groups, and then notifies each touched ObservableModel.
 * getChangedGroups compares the live values with the snapshot to name the groups that differ.
 */
package com.fenvetro.dxchartpro.base;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

public final class OriginatorHelper {

    /**
     * Throws even when invoked reflectively, so the class is only a holder for static methods.
     */
    private OriginatorHelper() {
        throw new IllegalAccessError();
    }

    public static Memento getState(Object object) {
        return hasState(object) ? new UniversalMemento(object) : null;
    }

    public static boolean hasState(Object object) {
        return object != null && object.getClass().isAnnotationPresent(Originator.class);
    }

    private static class UniversalMemento implements Memento {

        /**
         * The snapshotted instance; restore() and getChangedGroups work against it, while
         * restore(Object, Collection) can target another instance.
         */
        private final Object originator;

        /**
         * Keyed by path and Field, so the same declared field reached through two nested objects,
         * e.g. path "" and path "a." on one Field, keeps two separate entries.
         */
        private final Map<QualifiedField, Object> fieldsMap = new HashMap<>();

        private UniversalMemento(@NotNull Object originator) {
            this.originator = originator;
            saveFields(originator, fieldsMap);
        }

        @Override
        public void restore() {
            restoreFields(originator, fieldsMap, Collections.emptySet());
        }

        @Override
        public void restore(Object originator, Collection<String> excludeGroups) {
            // A null group list excludes nothing; lookups go by Field, so the target needs the
            // snapshot's field layout, and any path with no saved entry is written as null.
            Set<String> excludeGroupSet = excludeGroups == null ? Collections.emptySet() : new HashSet<>(excludeGroups);
            restoreFields(originator, fieldsMap, excludeGroupSet);
        }

        @Override
        public Set<String> getChangedGroups() {
            Set<String> result = new HashSet<>();
            findChangedGroups(originator, "", result);
            return result;
        }

        private void findChangedGroups(Object object, String objectQualifier, Set<String> groups) {
            processFields(object, objectQualifier, (obj, objField) -> {
                Field field = objField.getField();
                if (field.isAnnotationPresent(OriginatorState.class)) {
                    OriginatorState originatorState = field.getAnnotation(OriginatorState.class);
                    if (!groups.contains(originatorState.group())) {
                        Object storedValue = fieldsMap.get(objField);
                        Object currentValue = getFieldValue(obj, field);
                        if (!areEquals(storedValue, currentValue)) {
                            // A null on either side, or a value whose class is not @Originator,
                            // counts as a change of this field's own group.
                            if (storedValue != null && currentValue != null && currentValue.getClass().isAnnotationPresent(Originator.class)) {
                                String fieldQualifier = getFieldQualifier(objectQualifier, field);
                                findChangedGroups(currentValue, fieldQualifier, groups);
                            } else {
                                groups.add(originatorState.group());
                            }
                        }
                    }
                }
            }, ProcessMode.SHALLOW);
        }

        private static void saveFields(Object object, Map<QualifiedField, Object> fieldsMap) {
            // DEEP mode stores each nested @Originator field itself as well as every annotated
            // field inside it.
            processFields(object, "", (obj, objField) -> fieldsMap.put(objField, cloneFieldValue(obj, objField.getField())), ProcessMode.DEEP);
        }

        private static void restoreFields(Object object, Map<QualifiedField, Object> fieldsMap, Collection<String> excludeGroups) {
            // Notifications wait until every field is written; an object is added once per changed
            // field, so it is notified that many times.
            Collection<Object> changedObjects = new ArrayList<>();
            processFields(object, "", (obj, objField) -> {
                // LEAF mode never hands an originator-typed field to this callback, so nested
                // objects are written into rather than replaced.
                if (!hasOriginatorStateGroups(objField.getField(), excludeGroups)) {
                    if (setFieldValue(obj, objField.getField(), cloneObject(fieldsMap.get(objField)))) {
                        changedObjects.add(obj);
                    }
                }
            }, ProcessMode.LEAF);
            changedObjects.forEach(OriginatorHelper::fireModelChanged);
        }

        /**
         * Walks the object's class and every superclass, so private inherited fields are included.
         * Recursion follows the declared field type, not the runtime class, and stops at null
         * values; SHALLOW visits only this object's own fields.
         */
        private static void processFields(Object object, String objectQualifier, BiConsumer<Object, QualifiedField> processField, ProcessMode processMode) {
            if (object != null) {
                for (Class<?> originatorClass = object.getClass(); originatorClass != null; originatorClass = originatorClass.getSuperclass()) {
                    for (Field field : originatorClass.getDeclaredFields()) {
                        if (field.isAnnotationPresent(OriginatorState.class)) {
                            boolean isOriginatorField = field.getType().isAnnotationPresent(Originator.class);

                            // In LEAF mode a field whose type is @Originator is not passed to the
                            // callback; the other modes pass every annotated field.
                            if (!isOriginatorField || ProcessMode.LEAF != processMode) {
                                processField.accept(object, QualifiedField.create(objectQualifier, field));
                            }

                            if (ProcessMode.DEEP == processMode || ProcessMode.LEAF == processMode) {
                                Object fieldValue = getFieldValue(object, field);
                                if (fieldValue != null && isOriginatorField) {
                                    String fieldQualifier = getFieldQualifier(objectQualifier, field);
                                    processFields(fieldValue, fieldQualifier, processField, processMode);
                                }
                            }
                        }
                    }
                }
            }
        }

        private static boolean hasOriginatorStateGroups(AnnotatedElement field, Collection<String> groups) {
            boolean result = false;
            if (field.isAnnotationPresent(OriginatorState.class)) {
                OriginatorState originatorState = field.getAnnotation(OriginatorState.class);
                result = groups.contains(originatorState.group());
            }
            return result;
        }

        /**
         * Appends the field name and a dot: prefix "" with field chart gives "chart.", then
         * "chart." with field axis gives "chart.axis."; a null prefix acts as empty.
         */
        private static String getFieldQualifier(String objectQualifier, Member field) {
            return (objectQualifier == null ? "" : objectQualifier) + field.getName() + ".";
        }

        /**
         * Writes only when areEquals reports a difference and returns whether it wrote, which
         * decides which objects restoreFields notifies.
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
                throw new IllegalAccessError(obj.getClass().getCanonicalName() + "." + field.getName());
            }
        }

        private static Object cloneFieldValue(Object obj, Field field) {
            return cloneObject(getFieldValue(obj, field));
        }

        /**
         * Two nulls are equal; a null first value against a non-null second is not.
         */
        private static boolean areEquals (Object value1, Object value2) {
            return (value1 == null && value2 == null) || value1 != null && value1.equals(value2);
        }

        private static Object getFieldValue(Object obj, Field field) {
            try {
                field.setAccessible(true);
                return field.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalAccessError(obj.getClass().getCanonicalName() + "." + field.getName());
            }
        }

        /**
         * Cloneable values are copied through a public clone method found by reflection; a
         * Cloneable type without one, or whose clone throws, ends in IllegalAccessError. Any other
         * value is shared by reference.
         */
        private static Object cloneObject(Object obj) {
            try {
                return obj instanceof Cloneable ? obj.getClass().getMethod("clone").invoke(obj) : obj;
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                throw new IllegalAccessError();
            }
        }
    }

    /**
     * Objects that are not an ObservableModel are skipped.
     */
    private static void fireModelChanged(Object model) {
        if (model instanceof ObservableModel) {
            ((ObservableModel) model).fireModelChanged();
        }
    }

    private enum ProcessMode {
        SHALLOW,
        DEEP,
        LEAF
    }

    /**
     * Map key pairing a dotted path with a Field; equals and hashCode use both parts, so equal
     * Fields under different paths stay distinct.
     */
    private static class QualifiedField {
        private static final String EMPTY_QUALIFIER = "";

        public static QualifiedField create(String qualifier, @NotNull Field field) {
            // A null qualifier is stored as empty so equals and hashCode never meet null.
            return new QualifiedField(qualifier == null ? EMPTY_QUALIFIER : qualifier, field);
        }

        private final String qualifier;
        private final Field field;

        private QualifiedField(@NotNull String qualifier, @NotNull Field field) {
            this.qualifier = qualifier;
            this.field = field;
        }

        public Field getField() {
            return field;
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
    }
}
