package app.scheduler;

import java.util.concurrent.TimeUnit;

public final class Timed<T> {
    final T   value;
    final long time;
    final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        this.unit = java.util.Objects.requireNonNull(unit, "unit is null");
    }

    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    /**
     * Equal only when value, time and unit all match, so time 1 in MINUTES differs from time 60 in
     * SECONDS.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Timed) {
            Timed<?> v = (Timed<?>) o;
            return java.util.Objects.equals(value, v.value) && time == v.time
                    && java.util.Objects.equals(unit, v.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null value adds 0 to the hash.
        T v = value;
        int result = v != null ? v.hashCode() : 0;
        long t = time;
        result = 31 * result + (int)(t ^ (t >>> 31));
        result = 31 * result + unit.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
