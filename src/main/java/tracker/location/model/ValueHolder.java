/*
 * Wraps a single arbitrary object, possibly null, behind a read-only getter.
 */
package tracker.location.model;

public class ValueHolder {
    private Object value;

    public ValueHolder(Object object) {
        this.value = object;
    }

    public Object getValue() {
        return value;
    }
}
