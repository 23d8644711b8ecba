// Stand-in for androidx.activity's PickVisualMediaRequest (androidx.activity 1.6.0 and later). That
// library version needs androidx.core 1.8 and lifecycle 2.5, which don't link with the pinned core
// 1.5.0 / lifecycle 2.3.1 of this build, so this small class takes its place: a request to pick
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
