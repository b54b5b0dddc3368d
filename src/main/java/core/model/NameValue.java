/*
 * An immutable name paired with an optional value, which can be read back as the raw object, as
 * text or as an int.
 */
package core.model;

public class NameValue {

    private final String name;
    private final Object value;

    public NameValue(String name) {
        this(name, null);
    }

    public NameValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public int getInt() {
        // A Number is narrowed with intValue, so 3.9 gives 3. Anything else is parsed from its
        // text, so a null value (text "null") throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(toString());
    }

    /**
     * The value as text.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
