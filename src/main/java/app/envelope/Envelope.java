/*
 * Immutable wrapper around one Payload, built through a Builder whose data starts as null, so
 * build() without setData gives an Envelope whose getData returns null; toByteArray passes the
 * whole instance to j0_2.a for its byte form.
 */
package app.envelope;

import com.google.firebase.messaging.j0_2;

import p8.d_2;

public final class Envelope {
    private final Payload data;
    /**
     * Built with no data, so this instance's payload is null.
     */
    private static final Envelope defaultInstance = new Builder().build();

    Envelope(Payload payload) {
        this.data = payload;
    }

    public @d_2(tag = 1) Payload getData() {
        return data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] toByteArray() { return j0_2.a(this); }

    public static final class Builder {

        private Payload data = null;

        Builder() {
        }

        public Builder setData(Payload value) {
            data = value;
            return this;
        }

        public Envelope build() {
            return new Envelope(data);
        }
    }

}
