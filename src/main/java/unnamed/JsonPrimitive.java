/*
 * Holds a single JSON scalar (boolean, number or string) in one value field and converts it on
 * demand. setValue turns characters into one-character strings and rejects other types. The getAs
 * methods parse numbers lazily from strings and build strings from numbers or booleans. equals and
 * hashCode compare by meaning rather than by Java type: integral numbers by long value, other
 * numbers by double value, and anything else by its own equals.
 */
package unnamed;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigInteger;

public final class JsonPrimitive extends JsonElement {
    /**
     * Primitive TYPE entries never match a runtime class from getClass(), so only the wrapper
     * entries ever let a value through.
     */
    public static final Class<?>[] PRIMITIVE_TYPES = {Integer.TYPE, Long.TYPE, Short.TYPE, Float.TYPE, Double.TYPE, Byte.TYPE, Boolean.TYPE, Character.TYPE, Integer.class, Long.class, Short.class, Float.class, Double.class, Byte.class, Boolean.class, Character.class};
    public Object value;

    public JsonPrimitive(Boolean bool) {
        setValue(bool);
    }

    public JsonPrimitive(Number number) {
        setValue(number);
    }

    public JsonPrimitive(String str) {
        setValue(str);
    }

    public void setValue(Object obj) {
        // A Character becomes a one-character String, so it later compares and hashes as a string.
        if (obj instanceof Character) {
            obj = String.valueOf(((Character) obj).charValue());
        } else {
            boolean isNumber = obj instanceof Number;
            boolean isSupported = true;
            // Anything other than numbers, strings and primitive wrappers is rejected
            if (!isNumber && !(obj instanceof String)) {
                // A null argument reaches this call and throws NullPointerException.
                Class<?> cls = obj.getClass();
                isSupported = false;
                for (Class<?> type : PRIMITIVE_TYPES) {
                    if (type.isAssignableFrom(cls)) {
                        isSupported = true;
                        break;
                    }
                }
            }
            // Throws IllegalArgumentException for an unsupported type, leaving value unchanged.
            $Gson$Preconditions.checkArgument(isSupported);
        }
        this.value = obj;
    }

    public Number getAsNumber() {
        Object obj = this.value;
        // A string is wrapped in LazilyParsedNumber, so a non-numeric string fails only when a
        // numeric method is called on the result.
        return obj instanceof String ? new LazilyParsedNumber((String) obj) : (Number) obj;
    }

    public String getAsString() {
        Object obj = this.value;
        if (obj instanceof Number) {
            return getAsNumber().toString();
        }
        return obj instanceof Boolean ? ((Boolean) obj).toString() : (String) obj;
    }

    public boolean getAsBoolean() {
        Object obj = this.value;
        // Non-boolean values go through their string form. Boolean.parseBoolean is true only for
        // "true" in any case, so the number 1 gives false.
        return obj instanceof Boolean ? ((Boolean) obj).booleanValue() : Boolean.parseBoolean(getAsString());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && getClass() == obj.getClass()) {
            JsonPrimitive jsonPrimitive = (JsonPrimitive) obj;
            if (this.value == null) {
                return jsonPrimitive.value == null;
            }
            // Example: Integer 5 and Long 5 are both integral and compare equal as longs.
            if (isIntegral(this) && isIntegral(jsonPrimitive)) {
                return getAsNumber().longValue() == jsonPrimitive.getAsNumber().longValue();
            }
            Object thisValue = this.value;
            // When either side is not a number, the value's own equals decides, so the string "1"
            // and the number 1 differ.
            if (!(thisValue instanceof Number) || !(jsonPrimitive.value instanceof Number)) {
                return thisValue.equals(jsonPrimitive.value);
            }
            double doubleValue = getAsNumber().doubleValue();
            double otherDoubleValue = jsonPrimitive.getAsNumber().doubleValue();
            // Example: Integer 1 and Double 1.0 are not both integral, so they compare as doubles
            // and are equal. NaN is never == itself, so two NaN values are matched explicitly
            // here.
            if (doubleValue != otherDoubleValue) {
                return Double.isNaN(doubleValue) && Double.isNaN(otherDoubleValue);
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.value == null) {
            return 31;
        }
        long longValue;
        if (isIntegral(this)) {
            longValue = getAsNumber().longValue();
        } else {
            Object obj = this.value;
            if (!(obj instanceof Number)) {
                return obj.hashCode();
            }
            longValue = Double.doubleToLongBits(getAsNumber().doubleValue());
        }
        // Folds the 64-bit value into 32 bits by XOR of its two halves, the same way Long.hashCode
        // does.
        return (int) ((longValue >>> 32) ^ longValue);
    }

    public static boolean isIntegral(JsonPrimitive jsonPrimitive) {
        Object obj = jsonPrimitive.value;
        // BigDecimal, Float, Double and LazilyParsedNumber all count as non-integral.
        return (obj instanceof Number) && ((obj instanceof BigInteger) || (obj instanceof Long) || (obj instanceof Integer) || (obj instanceof Short) || (obj instanceof Byte));
    }
}
