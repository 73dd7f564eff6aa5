// Stand-in for the Firebase Realtime Database (not served): the in-process tree never fails.
package com.google.firebase.database;

public class DatabaseError {
}
