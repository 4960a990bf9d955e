/*
 * Stand-in for the Firebase Realtime Database client, a cloud service that cannot be had here.
 * The in-memory stand-in never fails, so no error is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {
}
