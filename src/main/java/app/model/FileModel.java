/*
 * Extends the generic 3D model with the file lists and frame measures that a parametric model
 * needs, all held in public mutable fields.
 */
package app.model;

import androidx.annotation.Nullable;

import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import java.io.File;

/**
 * A 3D model read from files: the main model file, the collision (anchor) file, and for a
 * parametric model (a cupboard built from profiles) the parameter files with the frame's
 * dimensions.
 */
public class FileModel<T> extends Model3D<T> {

    /** The parameter packs of a parametric model. */
    public Array<File> paramFiles = new Array<>();

    // Frame of a parametric model
    public float length;
    /**
     * Like length, these start at zero until the code filling the model sets them.
     */
    public float depth;
    public float thickness;
    public int sideCount;
    public float totalDepth;
    /** The parametric model's dimensions and doors, as its parametric information gives them. */
    public float width;
    public float height;
    public int doorPanelCount;
    public int fixedIndividualDoorWidth;
    public Object options;
    public Array<File> profileType;
    public Object json;

    /**
     * @param primary the main model file, null when none was downloaded
     * @param secondary the collision model file, null when the model has none
     * @param reference the folder of the model's documents
     * @param type what the model is (furniture, accessory, shade)
     * @param name the model's name
     */
    public FileModel(@Nullable T primary, @Nullable T secondary, String reference, Type type, String name) {
        // The superclass gets null for its last argument, and the given name is then written to
        // the inherited name field.
        super(primary, secondary, reference, type, null);
        this.name = name;
    }
}
