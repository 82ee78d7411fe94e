/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase, as the app's screens call it
 * (getInstance() only). Not served here: firebase-database is not in the build (the real
 * firebase-analytics and firebase-messaging are, and ship no such class).
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }
}
