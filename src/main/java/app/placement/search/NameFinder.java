/*
 * Visitor that looks for furniture owning an anchor slot with a given name, compared ignoring
 * case. Once match is set, later furniture is skipped, so the first hit in visit order wins. match
 * and matchTag are never cleared, so a finder serves one search.
 */
package app.placement.search;

import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.overlay.RenderVisitor;
import app.scene.objects.BasePoint;
import app.scene.objects.ConfigPoint;
import app.scene.objects.FurnitureObj;
import app.scene.objects.InfoPoint;
import app.serial.symmetry.AnchorSlot;
import app.serial.symmetry.Filter;

/**
 * Finds a furniture having an anchor slot whose name equals this name,
 * optionally restricted by parent id and tag filter.
 */
public class NameFinder implements RenderVisitor {
  public final long id;
  public FurnitureObj match;
  public final String name;
  public AnchorSlot matchTag;
  public Filter filter;

  public NameFinder(
    String givenName,
    long    parentId,
    Filter  filter
  ) {
    this.name = givenName;
    this.id = parentId;
    this.filter = filter;
  }

  @Override
  public void visit(BasePoint basePoint) {

  }

  @Override
  public void visit(ConfigPoint configPoint) {

  }

  @Override
  public void visit(InfoPoint infoPoint) {

  }


  @Override
  public void visit(FurnitureObj furnitureObj) {
    if (match != null) {
      return;
    }
    Array<AnchorSlot> anchors = furnitureObj.slotConfig.entries;

    // A non-negative id limits the scan to accessories of that parent. For example, 5 checks only
    // furniture whose accessory parent has objectId 5, while -1 checks every furniture.
    if (this.id >= 0) {
      FurnitureObj parent = furnitureObj.getAccessoryParent();
      if (parent != null && parent.objectId == this.id) {
        matchIn(furnitureObj, anchors);
      }
    } else {
      matchIn(furnitureObj, anchors);
    }
  }

  public final void matchIn(
    FurnitureObj furnitureObj,
    Array<AnchorSlot> anchors
  ) {
    for (AnchorSlot at : anchors) {
      if (at.name.equalsIgnoreCase(this.name)) {
        // When both sides have filters, the slot matches only if it shares at least one tag; the
        // loop returns at the first shared tag.
        if (filter != null && at.filter != null) {
          for (String s : filter.tags) {
            if (at.filter.tags.contains(s, false)) {
              match = furnitureObj;
              matchTag = at;
              return;
            }
          }
        } else {
          // Without a filter on either side the name alone matches and the loop continues, so a
          // later same-named slot in this furniture replaces matchTag.
          match = furnitureObj;
          matchTag = at;
        }
      }
    }
  }

  @Override
  public void visit(BasicObj basicObj) {

  }

  @Override
  public void visit(ComposedObj composedObj) {

  }

  @Override
  public void visit(SimpleObj simpleObj) {

  }
}
