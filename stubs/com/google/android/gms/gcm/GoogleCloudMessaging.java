// Stand-in for Google Play services' cloud messaging: only the token scope that the plug-in names.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
