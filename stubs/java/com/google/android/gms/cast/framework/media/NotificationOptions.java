/* Stand-in for the Google Cast framework: no cast devices here. The context reads the app's options provider; its session manager keeps listeners and has a session only when one is started on it. */
package com.google.android.gms.cast.framework.media;

public final class NotificationOptions {
    private final String targetActivityClassName;

    private NotificationOptions(String targetActivityClassName) {
        this.targetActivityClassName = targetActivityClassName;
    }

    public static final class Builder {
        private String targetActivityClassName;

        public Builder setTargetActivityClassName(String className) {
            this.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(targetActivityClassName);
        }
    }
}
