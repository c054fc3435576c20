/*
 * Plain settings holder filled field by field: every flag starts false and every URL starts null
 * until it is set.
 */
package com.talrerel.osmose.core.model.objects.server;

/**
 * The server version settings: media URLs, and the flags that turn features of the application on.
 */
public class Version {
  /**
   * The three URLs are independent strings; none is derived from another.
   */
  public String displayedMarkerUrl;
  public String markerUrl;
  public String videoUrl;

  /**
   * Each flag is read on its own; no field here depends on another.
   */
  public boolean displayAdvancedSettings;
  public boolean displayCart;
  public boolean displayMainCategories;
  public boolean displayPoic;
  public boolean displayPoii;
  public boolean displayPrimaryButton;
  public boolean displayProjects;
  public boolean displaySecondaryButton;
  public boolean displayWebLinkIn3d;
  public boolean displayWip;
  public boolean enableArOnRooms;
  public boolean enableDefaultShadeCategory;
  public boolean enableI3dbVersion;
  public boolean enableInteractiveMenu;
  public boolean enableMultimeuble;
  public boolean enableMultimeubleWithoutRoom;
  public boolean enablePoiHiding;
  public boolean enableProApp;
  public boolean enableUserCaptures;
}
