// Stand-in for Google Play services' common Api (the Play services app is not on this machine).
package com.google.android.gms.common.api;

public final class Api<O> {
}
