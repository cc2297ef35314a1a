// Stand-in for Firebase Dynamic Links' DynamicLink: builds the long link from the values given to it.
package com.google.firebase.dynamiclinks;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;
        private Uri longLink;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            this.iosParameters = iosParameters;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(longLink());
        }

        /** There is no shortening service here: the "short" link is the long link itself. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (FirebaseDynamicLinks.shortLinkFailure != null) {
                return Tasks.forException(FirebaseDynamicLinks.shortLinkFailure);
            }
            return Tasks.forResult(new ShortDynamicLink(longLink()));
        }

        // <domain prefix>/?link=<link>&apn=<Android package>&ibi=<iOS bundle id>, unless a long link was given.
        private Uri longLink() {
            if (longLink != null) {
                return longLink;
            }
            Uri.Builder builder = Uri.parse(domainUriPrefix + "/").buildUpon()
                    .appendQueryParameter("link", String.valueOf(link));
            if (androidParameters != null && androidParameters.packageName != null) {
                builder.appendQueryParameter("apn", androidParameters.packageName);
            }
            if (iosParameters != null) {
                builder.appendQueryParameter("ibi", iosParameters.bundleId);
            }
            return builder.build();
        }
    }

    public static class AndroidParameters {

        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {

            /** With no package name given, the link opens this app. */
            public Builder() {
            }

            public AndroidParameters build() {
                Application app = ActivityThread.currentApplication();
                return new AndroidParameters(app != null ? app.getPackageName() : null);
            }
        }
    }

    public static class IosParameters {

        final String bundleId;

        IosParameters(String bundleId) {
            this.bundleId = bundleId;
        }

        public static class Builder {

            private final String bundleId;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public IosParameters build() {
                return new IosParameters(bundleId);
            }
        }
    }
}
