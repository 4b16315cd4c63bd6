// Stand-in for Firebase's FirebaseInstanceId (Firebase is not served here): this install's id,
// made once per process as a random UUID.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here; Firebase may return null.
     */
    public String getToken() {
        return token;
    }
}
