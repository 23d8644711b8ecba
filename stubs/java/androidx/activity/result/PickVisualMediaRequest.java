// Stand-in for androidx.activity's PickVisualMediaRequest (androidx.activity 1.6.0 and later). That
// library version needs androidx.core 1.8, which doesn't link with the pinned core 1.5.0 of this
// build (Debian's aapt can't link its resources), so this small class takes its place: a request to pick
// media of one MIME type ("image/*" unless set otherwise).
package androidx.activity.result;

public final class PickVisualMediaRequest {

    private final String mimeType;

    PickVisualMediaRequest(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The MIME type of the media to pick, such as "image/*". */
    public String getMimeType() {
        return mimeType;
    }

    public static final class Builder {
        private String mimeType = "image/*";

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public PickVisualMediaRequest build() {
            return new PickVisualMediaRequest(mimeType);
        }
    }
}
