package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.interfaces.DocumentableWithKeys;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import app.util.Pair2;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a predefined project's identity plus the project and file attached after construction;
 * only the "project" document type is supported.
 */
public class PredefinedProject implements Serializable, DocumentableWithKeys {
  public static final List<String> FILE_TYPES = Lists.newArrayList("project");

  /* Model data. */
  public final long  id;
  public final String reference;

  /* Computed data. */
  public Project                loadedProject;
  public Optional<Document> projectFile = Optional.absent();

  /**
   * Copies only id and reference; a null id in the temp data fails on unboxing here.
   */
  public PredefinedProject(final PredefinedProjectTempData data) {
    id = data.id;
    reference = data.reference;
  }

  public final long id() {
    return id;
  }

  public final String reference() {
    return reference;
  }

  /**
   * Gets a list of keys that represent the different file types of this
   * object.
   *
   * @return A list of valid keys.
   */
  @Override
  public List<String> documentKeys() {
    return FILE_TYPES;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("predefinedproject", id());
  }

  public final boolean isProjectLoaded() {
    return loadedProject != null;
  }

  /**
   * Throws rather than returning absent, so callers must know a file was attached through
   * setDocument first.
   */
  public final Document projectFile() {
    if (!projectFile.isPresent()) {
      throw new IllegalStateException(
        "Predefined project without associated file : " + id());
    }
    return projectFile.get();
  }

  /**
   * Sets file associated to the given type.
   *
   * @param type A file type (ex: project).
   * @param file The file to associate, or {@link Optional}{@code .absent()}
   *             when there is none.
   */
  @Override
  public void setDocument(String type, Optional<Document> file) {
    // Keys must match FILE_TYPES; any other type is rejected instead of silently ignored.
    switch (type) {
    case "project":
      projectFile = file;
      break;
    default:
      throw new IllegalArgumentException("Unsupported file type : " + type);
    }
  }

  public static class PredefinedProjectTempData {
    public Long   id;
    public String reference;

    /**
     * Uses -1 as the id placeholder so an empty instance never shares a real positive id.
     */
    public void initAsEmpty() {
      id = -1L;
      reference = "";
    }
  }
}
