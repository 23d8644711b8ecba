/*
 * Builds a JSON Encoder from per-class encoder registrations. Each class maps either to an
 * ObjectEncoder in encoders or to a ValueEncoder in simpleEncoders, and registering in one map
 * removes the class from the other, so a class keeps at most one entry. The constructor preloads
 * value encoders for String, Boolean and Date. build() returns an Encoder whose every encode call
 * creates a new JsonObjectEncoderContext from both maps, the fallback encoder and the skip-nulls
 * flag.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import m8.Encoder;
import m8.EncodingException;
import m8.ObjectEncoder;
import m8.ObjectEncoderContext;
import m8.ValueEncoder;
import m8.ValueEncoderContext;
import n8.EncoderConfiguration;
import n8.Configurator;

public final class EncoderBuilder implements Configurator<EncoderBuilder> {
    /**
     * Default fallback: raises EncodingException naming the canonical class name of the value no
     * encoder matched.
     */
    private static final ObjectEncoder<Object> unsupportedEncoder = (o, context) -> throwUnsupported(o, context);
    private static final ValueEncoder<String> stringEncoder = (s, context) -> encodeString(s, context);
    private static final ValueEncoder<Boolean> booleanEncoder = (value, context) -> encodeBoolean(value, context);
    private static final DateEncoder dateEncoder = new DateEncoder();
    private final Map<Class<?>, ObjectEncoder<?>> encoders = new HashMap<>();
    private final Map<Class<?>, ValueEncoder<?>> simpleEncoders = new HashMap<>();
    private ObjectEncoder<Object> fallbackEncoder = unsupportedEncoder;
    private boolean skipNulls = false;
    public EncoderBuilder() {
        registerValueEncoder(String.class, stringEncoder);
        registerValueEncoder(Boolean.class, booleanEncoder);
        registerValueEncoder(Date.class, dateEncoder);
    }

    private static void throwUnsupported(Object o, ObjectEncoderContext context) throws IOException {
        throw new EncodingException("Couldn't find encoder for type "
                + o.getClass().getCanonicalName());
    }

    private static void encodeString(String s, ValueEncoderContext context) throws IOException {
        context.addString(s);
    }

    private static void encodeBoolean(Boolean value, ValueEncoderContext context) throws IOException {
        context.addBoolean(value);
    }

    public Encoder build() {
        return new Encoder() {

            // Any IOException from encode is caught, so the returned string holds whatever was
            // written before the failure, possibly nothing.
            @Override
            public String encodeToString(Object obj) {
                final StringWriter stringWriter = new StringWriter();
                try {
                    encode(obj, stringWriter);
                } catch (IOException ignored) {
                }
                return stringWriter.toString();
            }

            @Override
            public void encode(Object obj, Writer writer) throws IOException {
                JsonObjectEncoderContext jsonWriter = new JsonObjectEncoderContext(writer, encoders, simpleEncoders, fallbackEncoder, skipNulls);
                // The root value is added first and the context is closed only after add returns
                // normally.
                jsonWriter.add(obj,false);
                jsonWriter.close();
            }
        };
    }

    public EncoderBuilder configure(EncoderConfiguration configuration) {
        configuration.configure(this);
        return this;
    }

    public EncoderBuilder setSkipNulls(boolean b) {
        this.skipNulls = b;
        return this;
    }

    /**
     * Removing the class from simpleEncoders makes the latest registration the only one; for
     * example, an ObjectEncoder registered for String replaces the built-in string value encoder.
     */
    @Override
    public <T> EncoderBuilder registerEncoder(Class<T> cls, ObjectEncoder<? super T> objEncoder) {
        encoders.put(cls, objEncoder);
        simpleEncoders.remove(cls);
        return this;
    }

    public <T> EncoderBuilder registerValueEncoder(Class<T> cls, ValueEncoder<? super T> objEncoder) {
        simpleEncoders.put(cls, objEncoder);
        encoders.remove(cls);
        return this;
    }

    /**
     * Writes dates as UTC timestamps with milliseconds and a literal Z, e.g. epoch 0 becomes
     * "1970-01-01T00:00:00.000Z".
     */
    private static final class DateEncoder implements ValueEncoder<Date> {
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // The pattern only appends a literal Z, so the zone must be set to UTC here or the
            // digits would follow the default zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date date, ValueEncoderContext context) throws IOException {
            context.addString(dateFormat.format(date));
        }
    }

}
