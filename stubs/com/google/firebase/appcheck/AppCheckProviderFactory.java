// Stand-in for com.google.firebase.appcheck.AppCheckProviderFactory (Firebase App Check, AAR only).
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
