/*
 * Keeps one ride's id, time and destination as ready-made text, fixed at construction.
 * BodaBodaHistoryRecyclerAdapter shows them in that order in a row.
 */
package com.selvitra.canonserviceprovider.bodaboda;

/**
 * One boda boda ride in the history list.
 */
public class BodaBodaHistoryListItem {
    private String rideId;
    private String time;
    private String destination;

    public BodaBodaHistoryListItem(String rideId, String time, String destination) {
        this.rideId = rideId;
        this.time = time;
        this.destination = destination;
    }

    public String getRideId() {
        return rideId;
    }

    public String getTime() {
        return time;
    }

    public String getDestination() {
        return destination;
    }
}
