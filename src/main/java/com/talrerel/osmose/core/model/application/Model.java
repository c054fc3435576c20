/*
 * Holds the application's ModelApp, FileApp and Controller in static fields and caches three
 * settings read from ModelApp: the ecotax mode, the references mode, and the price display per
 * catalog. The three getters are plain unsynchronized reads, so they return null until init has
 * run. Each cached setting is read on first use and kept until init, resetReferenceMode or
 * invalidatePriceDisplay clears it, after which the next use calls ModelApp again.
 */
package com.talrerel.osmose.core.model.application;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.api.ApiMode;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.enums.references.ReferencesMode;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the model to the running application: its texts and settings ({@link #instance()}),
 * its files ({@link #files()}) and its controller ({@link #controller()}). The application sets them
 * with {@link #init} before the model is used.
 */
public final class Model {

  /** What the model asks of the application controller. */
  public interface Controller {
    /** Returns the catalog used when a project has none of its own. */
    Catalog mainCatalog();

    /** Is the store (kiosk) mode on? */
    boolean isStoreModeEnabled();

    /** Are the catalog jsons read from the cached files? */
    boolean isCachedJsonEnabled();

    /** Is the preview mode on? */
    boolean isPreviewModeEnabled();

    /** Returns the accessory configuration of a furniture. */
    AccessoryConfig accessoryConfigFor(long furnitureId, Optional<Long> assemblyId);

    /** Returns the shade configuration of a dressing. */
    ShadeConfig shadeConfigFor(long dressingId);

    /** Returns the endpoint name of the quote connector. */
    String quoteEndpoint();

    /** Is the 3D toolbar in use for the given configuration? */
    boolean isUsing3DToolbar(Configuration configuration);

    /** Told when the connected user changes. */
    void onUserIdChanged(Optional<String> userId);

    /** How the api endpoints are reached; an app that names no other mode uses its own. */
    default ApiMode getApiMode() {
      return ApiMode.TALREREL;
    }
  }

  private static ModelApp modelApp;
  private static FileApp fileApp;
  private static Controller controller;

  /** Read once from the application, until {@link #resetReferenceMode()}. */
  private static ReferencesMode referencesMode;
  /** Read once from the application. */
  private static EcotaxMode ecotaxMode;
  /** Price display by catalog id, until {@link #invalidatePriceDisplay()}. */
  private static final Map<Long, Boolean> PRICE_DISPLAY = new HashMap<>();

  /**
   * No instances are made; everything in this class is static.
   */
  private Model() {}

  /** Sets what the model uses of the running application, and forgets the values read before. */
  public static synchronized void init(
      final ModelApp modelApp, final FileApp fileApp, final Controller controller) {
    // The fields are set before the caches are cleared, so the next lazy read goes to the new
    // ModelApp.
    Model.modelApp = modelApp;
    Model.fileApp = fileApp;
    Model.controller = controller;
    referencesMode = null;
    ecotaxMode = null;
    invalidatePriceDisplay();
  }

  public static ModelApp instance() {
    return modelApp;
  }

  public static FileApp files() {
    return fileApp;
  }

  public static Controller controller() {
    return controller;
  }

  public static synchronized EcotaxMode ecotaxMode() {
    // Null marks the value as not yet read. The first call after init asks ModelApp, and later
    // calls return the kept value. If ModelApp answers null, it is asked again on every call.
    if (ecotaxMode == null) {
      ecotaxMode = modelApp.ecotaxMode();
    }
    return ecotaxMode;
  }

  public static synchronized ReferencesMode referencesMode() {
    // Uses the same lazy read as the ecotax mode. A non-null value from setReferenceMode is
    // returned here without asking ModelApp.
    if (referencesMode == null) {
      referencesMode = modelApp.referencesMode();
    }
    return referencesMode;
  }

  /** The references mode to use until {@link #resetReferenceMode()}, in place of the application's. */
  public static synchronized void setReferenceMode(final ReferencesMode mode) {
    // Passing null has the same effect as resetReferenceMode.
    referencesMode = mode;
  }

  /** The references mode is read again from the application on next use. */
  public static synchronized void resetReferenceMode() {
    referencesMode = null;
  }

  /** Is the price of this furniture's catalog displayed? */
  public static boolean correctedPriceDisplay(final Furniture furniture) {
    // Values are cached by catalog id, so furnitures of the same catalog share one ModelApp call.
    // A change made through ModelApp.setPriceDisplay shows here only after invalidatePriceDisplay.
    final Catalog catalog = furniture.catalog();
    // The map's own lock guards this cache. init holds the class lock and then takes this lock
    // through invalidatePriceDisplay.
    synchronized (PRICE_DISPLAY) {
      Boolean display = PRICE_DISPLAY.get(catalog.id);
      if (display == null) {
        display = modelApp.correctedPriceDisplay(catalog);
        PRICE_DISPLAY.put(catalog.id, display);
      }
      return display;
    }
  }

  /** The price displays are read again from the application on next use. */
  public static void invalidatePriceDisplay() {
    synchronized (PRICE_DISPLAY) {
      PRICE_DISPLAY.clear();
    }
  }
}
