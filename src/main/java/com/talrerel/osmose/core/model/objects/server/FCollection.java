/*
 * A collection record with its reference, optional descriptive texts, provider and designer
 * details, and active and web-sending flags, copied from CollectionTempData. Its photo is attached
 * later through setPhoto. Equality, hash and natural order all use only the id, so sets and sorted
 * lists treat two records with the same id as one.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;

import app.util.Pair2;

import java.io.Serializable;

public class FCollection implements Serializable, Comparable<FCollection>, PhotoableSingle {
    public final long id;
    public final String name;
    public final String reference;
    public final Optional<String> observation;
    public final Optional<String> technicalInformation;
    public final Optional<String> technicalDescription;
    public final Optional<String> style;
    public final Optional<Long> providerId;
    public final Optional<String> providerName;
    public final Optional<String> designerName;
    public final Optional<String> congres;
    public final boolean isActive;
    public final boolean isWebSendingEnabled;

    public Optional<String> congres() {
        return this.congres;
    }

    public Optional<String> designerName() {
        return this.designerName;
    }

    @Override public boolean equals(final Object obj) {
        if(obj == null) return false;
        // Requires the exact class, so a subclass instance never compares equal.
        if(obj.getClass() != FCollection.class) return false;
        FCollection objC = (FCollection)obj;
        return objC.id == this.id;
    }

    /**
     * Identifies the collection as a file owner by the type key "collection" and its id.
     */
    @Override public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("collection", id());
    }

    @Override public int hashCode() {
        // The cast keeps only the low 32 bits, so id 4294967297 hashes to 1, like id 1; equals
        // still tells them apart.
        return (int)this.id;
    }

    public long id() {
        return this.id;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public boolean isWebSendingEnabled() {
        return this.isWebSendingEnabled;
    }

    public String name() {
        return this.name;
    }

    public Optional<String> observation() {
        return this.observation;
    }

    /**
     * Starts absent and is replaced through setPhoto.
     */
    public Optional<Photo> photo = Optional.<Photo>absent();

    @Override public Optional<Photo> photo() {
        return this.photo;
    }

    public Optional<Long> providerId() {
        return this.providerId;
    }

    public Optional<String> providerName() {
        return this.providerName;
    }

    public String reference() {
        return this.reference;
    }

    @Override public void setPhoto(final Optional<Photo> p) {
        this.photo = p;
    }

    public Optional<String> style() {
        return this.style;
    }

    public Optional<String> technicalDescription() {
        return this.technicalDescription;
    }

    public Optional<String> technicalInformation() {
        return this.technicalInformation;
    }

    @Override public int compareTo(final FCollection another) {
        // Ascending by id, consistent with equals.
        return Long.valueOf(this.id).compareTo(Long.valueOf(another.id));
    }

    /**
     * Mutable holder; Optional fields left unset stay null and are copied as null, so the getters
     * then return null rather than absent.
     */
    public static class CollectionTempData {
        public long id;
        public String name;
        public String reference;
        public Optional<String> observation;
        public Optional<String> technicalInformation;
        public Optional<String> technicalDescription;
        public Optional<String> style;
        public Optional<Long> providerId;
        public Optional<String> providerName;
        public Optional<String> designerName;
        public Optional<String> congres;

        public boolean isActive;
        public boolean isWebSendingEnabled;
    }

    /**
     * Copies each temp field as it is, with no defaults or checks.
     */
    public FCollection(final CollectionTempData data) {
        this.id = data.id;
        this.name = data.name;
        this.reference = data.reference;
        this.observation = data.observation;
        this.technicalInformation = data.technicalInformation;
        this.technicalDescription = data.technicalDescription;
        this.style = data.style;
        this.providerId = data.providerId;
        this.providerName = data.providerName;
        this.designerName = data.designerName;
        this.congres = data.congres;
        this.isActive = data.isActive;
        this.isWebSendingEnabled = data.isWebSendingEnabled;
    }
}
