/*
 * Immutable record of an id, a title resource, a description resource and a target radius, where
 * the three-argument constructor sets the radius to 40.
 */
package com.sytalor.sosbutton.storage.config;

public class Dimensions {
    public final int id;
    public final int titleRes;
    public final int descriptionRes;
    public final int targetRadius;

    public Dimensions(int id, int titleRes, int descriptionRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.targetRadius = 40;
    }

    public Dimensions(int id, int titleRes, int descriptionRes, int targetRadius) {
        this.id = id;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.targetRadius = targetRadius;
    }
}
