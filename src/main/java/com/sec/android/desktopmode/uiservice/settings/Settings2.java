/*
 * Defines typed setting descriptors, their string validators and parsed setting values. A
 * SettingBuilder collects a key's type, flags and validator. It fills in a default validator for
 * Boolean, Integer and Float types, then builds a Setting and registers it in
 * SettingRegistry.settings under its key. A Setting parses string input into a SettingValue of its
 * type, pairing a value with an optional user value, and that value can later be checked against
 * the setting's validator. Because validators take strings, a raw value can be checked before it
 * is parsed.
 */
package com.sec.android.desktopmode.uiservice.settings;

import java.util.Objects;

public class Settings2 {

    /**
     * Thrown by parse when the setting's type is not Boolean, Integer, Float or String.
     */
    public static class UnsupportedTypeException extends RuntimeException {
        public UnsupportedTypeException(String message) {
            super(message);
        }
    }

    /**
     * Wraps the NumberFormatException from parse, which is kept as the cause.
     */
    public static class InvalidValueException extends RuntimeException {
        public InvalidValueException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * @see FloatRangeValidator
     * @see IntRangeValidator
     * @see EnumValidator
     */
    public interface Validator {
        /**
         * Checks whether a given value is valid under this validator.
         *
         * @param value A string representation of a value.
         *
         * @return {@code true} if given value is valid under this validator. Otherwise, returns
         * {@code false}.
         */
        boolean isValid(String value);
    }

    /**
     * Shared defaults installed by applyDefaultValidator; the boolean one accepts exactly "false"
     * and "true" and is case-sensitive, so "True" fails.
     */
    public static final Validator BOOLEAN_VALIDATOR = new EnumValidator("false", "true");
    /**
     * Covers the whole int range, so it rejects only text that Integer.parseInt cannot read, e.g.
     * "1.5" or "2147483648".
     */
    public static final Validator INT_RANGE_VALIDATOR = new IntRangeValidator(Integer.MIN_VALUE, Integer.MAX_VALUE);
    /**
     * Spans all finite floats: "Infinity" parses but exceeds Float.MAX_VALUE and fails, and "NaN"
     * fails because every comparison with NaN is false.
     */
    public static final Validator FLOAT_RANGE_VALIDATOR = new FloatRangeValidator(-Float.MAX_VALUE, Float.MAX_VALUE);

    public static Validator booleanValidator() {
        return BOOLEAN_VALIDATOR;
    }

    public static Validator intRangeValidator() {
        return INT_RANGE_VALIDATOR;
    }

    public static Validator floatRangeValidator() {
        return FLOAT_RANGE_VALIDATOR;
    }

    /**
     * Pairs a parsed value with an optional user value; a null userValue means none was given.
     */
    public static class SettingValue<T> {
        public final Setting<T> setting;
        public final T value;
        public final T userValue;

        public SettingValue(Setting<T> key,
                            T value,
                            T userValue) {
            this.setting = key;
            this.value = value;
            this.userValue = userValue;
        }

        /**
         * Validates the string form of the parsed value, e.g. Integer 5 becomes "5"; a setting
         * with no validator always passes.
         */
        public boolean isValid() {
            if (Setting.validatorOf(setting) == null) {
                return true;
            }
            return Setting.validatorOf(setting).isValid(String.valueOf(value));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SettingValue<?> that = (SettingValue<?>) o;
            // The setting comparison uses Setting.equals, so the whole descriptor must match, not
            // only the key.
            return setting.equals(that.setting) && Objects.equals(value, that.value) && Objects.equals(userValue, that.userValue);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();

            // Prints e.g. 5 on its own, or 5(userValue=7) when a user value exists.
            if (userValue == null) {
                sb.append(value);
            } else {
                sb.append(value).append("(userValue=").append(userValue).append(")");
            }

            return sb.toString();
        }

        public Setting<T> getSetting() {
            return setting;
        }

        public T getUserValue() {
            return userValue;
        }

        public T getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(setting, value, userValue);
        }
    }

    /**
     * Descriptor of one setting: its key, value type, optional validator and four flags, built and
     * registered through SettingBuilder.
     */
    public static class Setting<T> implements Comparable<Setting<T>> {

        public final Class<T> type;
        public final String key;

        public final Validator validator;

        public final boolean backedUp;

        /**
         * SettingsProvider lets a caller write a system-scope key through the WRITE_SETTINGS path
         * instead of needing WRITE_SECURE_SETTINGS.
         */
        public final boolean systemScope;

        /**
         * SettingsProvider masks the values of these keys in bulk reads unless debugging is
         * enabled.
         */
        public final boolean userVisible;

        /**
         * clearAllSettings in SettingsProvider resets only the settings that have this flag set.
         */
        public final boolean restricted;

        public Setting(Class<T> type,
                       String key,
                       Validator validator,
                       boolean backedUp,
                       boolean systemScope,
                       boolean userVisible,
                       boolean restricted) {
            this.type = type;
            this.key = key;
            this.validator = validator;
            this.backedUp = backedUp;
            this.systemScope = systemScope;
            this.userVisible = userVisible;
            this.restricted = restricted;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Setting<?> that = (Setting<?>) o;
            // Every field must match. The validators are compared with their own equals, which the
            // validator classes here do not override, so two settings with separately created
            // range validators differ even when the bounds are the same.
            return key.equals(that.key) && type.equals(that.type) && backedUp == that.backedUp && systemScope == that.systemScope && userVisible == that.userVisible && restricted == that.restricted && Objects.equals(validator, that.validator);
        }

        @Override
        public int hashCode() {
            return Objects.hash(key, type, backedUp, systemScope, userVisible, restricted, validator);
        }

        /**
         * Parse values with a proper type for this pref.
         *
         * @param value     A string representation of a value
         * @param userValue A string representation of a value
         *
         * @return A new {@link SettingValue} with parsed values
         *
         * @throws InvalidValueException    If the value given is invalid for this key
         * @throws UnsupportedTypeException If the type of this key is unsupported type
         */
        public SettingValue<T> parse(String value, String userValue) {
            try {
                // Boolean.valueOf never throws: anything other than "true" in any letter case
                // becomes false, e.g. "yes" gives false.
                if (type == Boolean.class) {
                    return new SettingValue<>(this, (T) Boolean.valueOf(value), userValue != null ? (T) Boolean.valueOf(userValue) : null);
                } else if (type == Integer.class) {
                    // Integer.valueOf and Float.valueOf throw NumberFormatException on unreadable
                    // text such as "abc", which becomes InvalidValueException below; a null
                    // userValue stays null instead of being parsed.
                    return new SettingValue<>(this, (T) Integer.valueOf(value), userValue != null ? (T) Integer.valueOf(userValue) : null);
                } else if (type == Float.class) {
                    return new SettingValue<>(this, (T) Float.valueOf(value), userValue != null ? (T) Float.valueOf(userValue) : null);
                } else if (type == String.class) {
                    // Strings pass through unchanged, including null.
                    return new SettingValue<>(this, (T) value, (T) userValue);
                }
                // Reached for any other type; the NumberFormatException handler below does not
                // catch this exception.
                throw new UnsupportedTypeException("Invalid type=" + type);
            } catch (NumberFormatException e) {
                throw new InvalidValueException("Invalid value: " + value + " for setting: " + this, e);
            }
        }

        /**
         * Parse values with a proper type for this pref.
         *
         * @param value A string representation of a value
         *
         * @return A new {@link SettingValue} with parsed value
         *
         * @throws InvalidValueException    If the value given is invalid for this key.
         * @throws UnsupportedTypeException If the type of this key is unsupported type.
         */
        public SettingValue<T> parse(String value) {
            return parse(value, null);
        }

        /**
         * Returns a {@link Validator} for the given key.
         *
         * @param key The key.
         * @param <T> Primitive type of the key.
         *
         * @return A validator for the given key.
         */
        public static <T> Validator validatorOf(Setting<T> key) {
            return key.validator;
        }

        @Override
        public int compareTo(Setting<T> another) {
            // Orders by key alone, so sorting settings gives alphabetical key order.
            return key.compareTo(another.key);
        }

        public String getKey() {
            return key;
        }

        /**
         * A specific validator for this key. Null for unspecified.
         */
        public Validator getValidator() {
            return validator;
        }

        public boolean isRestricted() {
            return restricted;
        }

        public boolean isUserVisible() {
            return userVisible;
        }

        public boolean isSystemScope() {
            return systemScope;
        }

        @Override
        public String toString() {
            return getKey();
        }
    }

    public static final class EnumValidator implements Validator {

        public final String[] allowedValues;

        public EnumValidator(String... allowedValues) {
            this.allowedValues = allowedValues;
        }

        @Override
        public boolean isValid(String value) {
            // A value is accepted only when it equals one listed entry exactly; a null list
            // rejects everything, and a null value never matches.
            if (allowedValues == null) {
                return false;
            }

            for (String allowedValue : allowedValues) {
                if (allowedValue.equals(value)) {
                    return true;
                }
            }

            return false;
        }
    }

    public static final class FloatRangeValidator implements Validator {

        public final float min;
        public final float max;

        public FloatRangeValidator(float min, float max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean isValid(String value) {
            try {
                final float f = Float.parseFloat(value);
                // Bounds are inclusive: with 0 to 1, "1" passes and "1.01" fails.
                return f >= min && f <= max;
            } catch (NumberFormatException ignore) {

            }
            return false;
        }
    }

    public static final class IntRangeValidator implements Validator {

        public final int min;
        public final int max;

        public IntRangeValidator(int min, int max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean isValid(String value) {
            try {
                final int v = Integer.parseInt(value);
                // Bounds are inclusive: with 1 to 10, "10" passes and "11" fails, and text such as
                // "ten" fails through the caught exception.
                return v >= min && v <= max;
            } catch (NumberFormatException ignore) {

            }
            return false;
        }
    }

    /**
     * Each setter returns this for chaining. Between range and allowedValues, whichever is called
     * last decides the validator.
     */
    public static class SettingBuilder<T> {
        public final Class<T> type;

        public final String key;

        public Validator validator = null;

        public boolean backedUp = false;

        public boolean systemScope = false;

        public boolean userVisible = false;

        public boolean restricted = false;

        public SettingBuilder(Class<T> type,
                              String key) {
            this.type = type;
            this.key = key;
        }

        public Setting<T> build() {
            // Building also registers the Setting under its key, so build() is how a key enters
            // SettingRegistry.settings.
            applyDefaultValidator();
            final Setting<T> setting = new Setting<>(type, key, validator, backedUp, systemScope, userVisible, restricted);
            SettingRegistry.settings.put(key, setting);
            return setting;
        }

        public final void applyDefaultValidator() {
            // Only an unset validator is filled, so an explicit range or allowedValues takes
            // precedence; a String setting without one keeps a null validator and goes
            // unvalidated.
            if (this.validator == null) {
                if (type == Boolean.class) {
                    this.validator = booleanValidator();
                } else if (type == Integer.class) {
                    this.validator = intRangeValidator();
                } else if (type == Float.class) {
                    this.validator = floatRangeValidator();
                }
            }
        }

        /**
         * For {@link Integer} and {@link Float} types only.
         */
        public SettingBuilder<T> range(T min, T max) {
            // min and max are unboxed by casting, so both must be non-null values of the setting's
            // type; e.g. range(1, 10) on an Integer setting yields IntRangeValidator(1, 10).
            if (type == Integer.class) {
                this.validator = new IntRangeValidator((Integer) min, (Integer) max);
            } else if (type == Float.class) {
                this.validator = new FloatRangeValidator((Float) min, (Float) max);
            } else {
                // Any other type, Boolean and String included, cannot take a range.
                throw new IllegalStateException("To set a range, key type should be either Integer or Float");
            }
            return this;
        }

        public SettingBuilder<T> restricted() {
            this.restricted = true;
            return this;
        }

        public SettingBuilder<T> allowedValues(String... allowedValues) {
            // Replaces any earlier validator, including one set by range; it works for any type
            // because values are compared as strings.
            this.validator = new EnumValidator(allowedValues);
            return this;
        }

        public SettingBuilder<T> backedUp() {
            this.backedUp = true;
            return this;
        }

        public SettingBuilder<T> userVisible() {
            this.userVisible = true;
            return this;
        }

        public SettingBuilder<T> systemScope() {
            this.systemScope = true;
            return this;
        }
    }
}
