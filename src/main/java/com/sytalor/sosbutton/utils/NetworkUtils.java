package com.sytalor.sosbutton.utils;

import java.io.IOException;

public class NetworkUtils {

    /**
     * True when the request never got an HTTP answer: no connection, unknown host, timeout or a
     * dropped socket all arrive as an IOException. An HTTP error status is not a network error.
     */
    public static boolean isNetworkError(Throwable error) {
        return error instanceof IOException;
    }
}
