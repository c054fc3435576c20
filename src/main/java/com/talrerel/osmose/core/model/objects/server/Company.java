/*
 * Company settings: the id, the 3D visualization mode and whether to show a catalog background.
 * The background photo is attached later through the key-based PhotoableWithKeys methods. Equality
 * and hash use only the id.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableWithKeys;

import app.util.Pair2;

import java.io.Serializable;
import java.util.List;

public class Company implements Serializable, PhotoableWithKeys {
    public final int id;
    public final Mode3d visualizationMode;
    public final boolean displayCatalogBackground;
    public Optional<Photo> catalogBackground = Optional.absent();

    public Company(final int id, final String visualizationMode, boolean displayCatalogBackground) {
        this.id = id;
        Mode3d mode = Mode3d.fromValue(visualizationMode);
        // AR becomes VIEWER when ModelConfiguration.isARAvailable is false; every other mode
        // passes through unchanged.
        this.visualizationMode = (mode == Mode3d.AR && !ModelConfiguration.isARAvailable) ? Mode3d.VIEWER : mode;
        this.displayCatalogBackground = displayCatalogBackground;
    }

    @Override public boolean equals(final Object o) {
        return o != null && o.getClass() == Company.class && ((Company)o).getId() == this.getId();
    }

    public Optional<Photo> getCatalogBackground() {
        return this.catalogBackground;
    }

    public int getId() {
        return this.id;
    }

    public Mode3d getVisualizationMode() {
        return this.visualizationMode;
    }

    @Override public Pair2<String, Long> getFileableInfo() {
        // The int id is widened to long for the file-owner pair.
        return new Pair2<>("apppersonalization", (long) getId());
    }

    @Override public int hashCode() {
        return this.getId();
    }

    public boolean isDisplayCatalogBackground() {
        return this.displayCatalogBackground;
    }

    @Override public List<String> photoKeys() {
        return Lists.newArrayList("catalogbackground");
    }

    @Override public void setPhoto(final String key, final Optional<Photo> photo) {
        // Only the "catalogbackground" key is stored and any other key is ignored; a null key
        // throws NullPointerException from the string switch.
        switch (key) {
            case "catalogbackground": this.catalogBackground = photo; break;
        }
    }
}
