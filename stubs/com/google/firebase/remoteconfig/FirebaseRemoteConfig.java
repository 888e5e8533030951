// Stand-in for Firebase Remote Config, which is not served: a plain type. No remote config is
// fetched.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
