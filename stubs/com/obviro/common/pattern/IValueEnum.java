// Stand-in for the application server's enum with a value of its own.
package com.obviro.common.pattern;

public interface IValueEnum<V> {

    V value();

    class Resolver {

        // The constant whose value() equals the value, or null where none does.
        public static <E extends Enum<E> & IValueEnum<?>> E resolve(Class<E> pEnumClass, Object pValue) {
            for (E _constant : pEnumClass.getEnumConstants()) {
                if (_constant.value().equals(pValue)) {
                    return _constant;
                }
            }
            return null;
        }
    }
}
