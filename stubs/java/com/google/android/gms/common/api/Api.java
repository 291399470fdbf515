// Stand-in for Google Play services' Api (Google sign-in is a sign-in service that cannot be had
// here; see auth.api.signin.GoogleSignInApi): names an API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
