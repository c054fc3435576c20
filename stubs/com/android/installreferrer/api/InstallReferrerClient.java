// Stand-in for the Play Install Referrer library (app store host). This device has no Play Store:
// the connection to its referrer service is refused as unavailable, and no referrer is known.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public abstract class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int SERVICE_UNAVAILABLE = 1;

        private InstallReferrerResponse() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public abstract void startConnection(InstallReferrerStateListener listener);

    public abstract ReferrerDetails getInstallReferrer() throws RemoteException;

    public static final class Builder {
        private Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient() {
                @Override
                public void startConnection(InstallReferrerStateListener listener) {
                    listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
                }

                @Override
                public ReferrerDetails getInstallReferrer() throws RemoteException {
                    throw new RemoteException("No Play Store on this device");
                }
            };
        }
    }
}
