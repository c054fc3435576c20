/*
 * Defines the callbacks through which a listener, such as the object arranger, is told when root
 * scene objects are added, removed, changed or refreshed.
 */
package app.layout.arranger;

import app.scene.objects.SceneItem;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

public interface ObjectListener {

  void addObject(final BasicObj rootObject);

  void removeObject(final BasicObj rootObject);

  void objectChanged(final BasicObj changedObject,
    final String recipeTile,
    final long recipeId,
    final boolean recalculate);

  /**
   * Act on changes in an object's tree.
   */
  void refreshObject(final SceneItem object);
}
