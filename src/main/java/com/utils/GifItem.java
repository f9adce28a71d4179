/*
 * Holds the server's fields for one GIF. The id, URL, thumbnail and tags are fixed for the
 * object's lifetime. Counts, ratings, resolution and size have setters, so a screen can refresh
 * them from a later API reply.
 */
package com.utils;

/**
 * One GIF as the API lists it. Counts, ratings, resolution ("WIDTHXHEIGHT") and size are kept as
 * the server's strings; userRating is this device's rating, "0" when none is known.
 */
public class GifItem {

    private final String id, url, thumbUrl, tags;
    /**
     * These fields stay mutable and are refreshed through the setters below.
     */
    private String totalDownloads, downloads, rating, userRating, resolution, size;

    public GifItem(String id, String url, String thumbUrl, String tags, String totalDownloads, String rating, String resolution, String size) {
        this.id = id;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.tags = tags;
        this.totalDownloads = totalDownloads;
        // downloads starts as a copy of totalDownloads, and after that the two are set
        // independently.
        this.downloads = totalDownloads;
        // Kept as text, for example "4.5"; the rating test expects "5.0" here after a rating of 5
        // is submitted.
        this.rating = rating;
        // A new item has no rating from this device; a value from the rating reply can be stored
        // later through setUserRating.
        this.userRating = "0";
        this.resolution = resolution;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTags() {
        return tags;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
