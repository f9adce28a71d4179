/*
 * Static fields shared by the screens, the API tasks and the wallpaper service; they need no setup
 * and last as long as the process.
 */
package com.utils;

import java.util.ArrayList;

/**
 * State that the screens share.
 */
public class AppData {

    /**
     * The API's address; runs and tests point it at the server stand-in.
     */
    public static String baseUrl = "https://wallpapers.example/php_api/api.php";

    /**
     * SearchGIFActivity replaces this with a copy of its results just before it opens the viewer
     * at a position in that copy.
     */
    public static ArrayList<GifItem> gifList = new ArrayList<>();
    public static String searchQuery = "";

    public static boolean isOnline = false;
    /**
     * Set by UiHelper.showLoginPrompt when the user signs in.
     */
    public static SessionInfo sessionInfo;
    public static boolean showLikeButton = true;

    // The GIF that the wallpaper service draws: <downloadedDirectory>/<downloadedFileName>.
    public static String downloadedDirectory = "";
    public static String downloadedFileName = "";
}
