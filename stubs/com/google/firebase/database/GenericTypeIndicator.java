/*
 * Stand-in for the Firebase Realtime Database client, a cloud service that cannot be had here.
 * Only present because GeoFire's classes refer to it when they load.
 */
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
