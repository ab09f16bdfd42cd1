package com.base.trackingdata.utils;

import com.base.trackingdata.Track;

import java.util.UUID;

public class TrackId {
    /**
     * A new id for this run of the tracking SDK.
     */
    public static void buildTrackId() {
        Track.track_id = UUID.randomUUID().toString();
    }
}
