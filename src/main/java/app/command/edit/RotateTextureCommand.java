/*
 * Command that writes a texture rotation attribute onto one material of a furniture object looked
 * up by ID, naming a texture only when one is given. Undo does nothing, and an unknown ID fails
 * with an UnreferencedObjectException.
 */
package app.command.edit;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;

import app.command.Command;
import common.text.build.concat.Strings2;
import app.layout.arranger.SceneController;
import app.scene.objects.FurnitureObj;
import scene.material2.MaterialUsage;

/** Sets the texture rotation of a furniture material. */
public class RotateTextureCommand extends Command {

    /**
     * furnitureId and materialIndex pick the target; absolute and rotation are passed to
     * createAttributes unchanged.
     */
    public long furnitureId;
    public long materialIndex;
    public boolean absolute;
    public float rotation;
    /**
     * When null, the shorter createAttributes overload runs and no texture name is given.
     */
    public String textureName = null;

    public RotateTextureCommand(SceneController manager) {
        super(manager);
        label = "CmdRotateTexture";
    }

    @Override public void undo() {}

    @Override public void perform() throws UnreferencedObjectException {
        final FurnitureObj furniture = manager.arranger.findById(furnitureId);
        if (furniture == null) {
            throw new UnreferencedObjectException(
                    Strings2.concat(
                        Strings2.concat("Furniture ID "),
                        furnitureId,
                        " does not exist"));
        } else {
            if (textureName != null) {
                furniture.createAttributes(
                        materialIndex,
                        absolute,
                        textureName,
                        MaterialUsage.TEXTURE_ROTATION_USAGE,
                        rotation);
            } else {
                furniture.createAttributes(
                        materialIndex,
                        absolute,
                        MaterialUsage.TEXTURE_ROTATION_USAGE,
                        rotation);
            }
        }
    }

    /**
     * Appends texture name, rotation, furniture ID, material index and absolute flag, separated by
     * bars, e.g. " [null|90.0|7|2|false ]" when no texture name is set.
     */
    @Override public String toString() {
        return Strings2.concat(new StringBuilder(50)
        .append(super.toString()).append(" [")
        .append(textureName).append('|').append(rotation).append('|').append(furnitureId)
        .append('|').append(materialIndex).append('|'),
        absolute ? "true" : "false", " ]");
    }
}
