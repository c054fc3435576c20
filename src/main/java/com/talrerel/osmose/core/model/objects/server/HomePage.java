package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

import app.util.Pair2;

import java.util.ArrayList;
import java.util.List;

/**
 * Home slide holding a list of shortcuts.
 */
public class HomePage extends HomeSlide {
  public final String name;
  public final List<HomePageShortcut> shortcuts;

  /**
   * Construct a homepage.
   *
   * @param id       Unique identifier.
   * @param position Display position relatively to other slides.
   * @param name     Name.
   */
  public HomePage(long id, long position, String name) {
    super(id, position);
    this.name = name;
    // Starts empty; shortcuts are added afterwards through addShortcut.
    this.shortcuts = new ArrayList<>();
  }

  public void addShortcut(HomePageShortcut shortcut) {
    this.shortcuts.add(shortcut);
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("homepage", this.id());
  }

  /**
   * Returns the live list, so changes made by callers are seen by this page.
   */
  public List<HomePageShortcut> getShortcuts() {
    return shortcuts;
  }

  @Override
  public HomeSlideType getType() {
    return HomeSlideType.HOMEPAGE;
  }

  public String name() {
    return name;
  }
}
