package com.sytalor.sosbutton.storage.config;

public class Dimensions {
    public final int width;
    public final int height;
    public final int offset;
    public final int radius;

    /**
     * Radius defaults to 40 when not given. All fields are fixed after construction.
     */
    public Dimensions(int width, int height, int offset) {
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.radius = 40;
    }

    public Dimensions(int width, int height, int offset, int radius) {
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.radius = radius;
    }
}
