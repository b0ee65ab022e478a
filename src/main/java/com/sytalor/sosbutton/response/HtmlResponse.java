/*
 * Gson model that reads a reply's html string into htmlContent.
 */
package com.sytalor.sosbutton.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HtmlResponse {
    @Expose
    @SerializedName("html")
    public String htmlContent;
}
