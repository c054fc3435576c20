/*
 * Shows dimension overlays for one target furniture: two dimension labels, a flip button and an
 * info panel, all built from a TextStyle. setFurniture sets the target, resets the mode to
 * DIMENSION and calls refreshDimensions. refreshDimensions computes the box from the target's
 * world box, fills the panel texts for the current mode and calls applyMatrix, which builds and
 * shows the label for that mode. On every update while visible, the box centre is projected to the
 * screen, the flip button is placed near a projected corner, and the panel labels are
 * repositioned. hide clears target and parentObj, so a later show restores nothing until
 * setFurniture runs again.
 */
package dimension;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.ar.camera.SceneCamera;
import app.collision.obb.OrientedBoundingBox;
import app.render.Constants;
import app.render.ScreenMetrics;
import app.poi.map.MapController;
import render.shader.texture.util.Closeables;
import app.scene.objects.FurnitureObj;
import app.scene.objects.Quad;
import app.scene.labels.LabelledObj;
import app.dimension.model.DimensionObj;
import app.render.overlay.CollisionType;
import app.render.overlay.VectorUtils;
import app.editor.toolbar.DualShapeObj;
import app.camera.trackball.CameraInputHandler;
import d.a.e.a.asset.Assets;
import scene.texture.Texture2;
import app.render.scene2.SceneSettings;
import app.ui.widget.Widget;
import math.matrix.Matrix42;

import java.math.BigDecimal;

public final class DimensionOverlay extends ComposedObj {
    /**
     * Both flip textures are loaded in the constructor, read in setTarget and unloaded in remove.
     */
    public static final String FLIP_HORS_TOUT_PATH =
            Constants.IMAGES_PATH + "flip_2_horsTout.png";
    public static final String FLIP_NORMAL_PATH =
            Constants.IMAGES_PATH + "flip_2_normal.png";
    /**
     * Shared by refreshDimensions, which fills it, and by update and updateInfoPanel, which read
     * its centre and corners.
     */
    public final OrientedBoundingBox boundingBox = new OrientedBoundingBox();
    public final CameraInputHandler scene;
    public DimensionObj overallLabel;
    public DimensionObj dimensionLabel;
    /** Flip button, showing the shape of the current mode */
    public DualShapeObj flipButton;
    public Quad flipShapeOverall;
    public Quad flipShapeDimension;
    /** Alternative parent */
    public ComposedObj parentObj;
    /** The furniture for the dimension we're displaying. */
    public FurnitureObj target;
    /**
     * Starts in DIMENSION mode; setFurniture also resets to DIMENSION each time it accepts a
     * furniture.
     */
    public DisplayMode mode = DisplayMode.DIMENSION;
    public Texture2 grilleTexture;
    public Vector3 sizeVector;
    /** The info panel for dimension boxes. */
    public LabelledObj infoPanel;
    /** true to always show the measured size in dimension mode */
    public boolean proportional;
    /**
     * When false, update skips projection, flip button placement and the info panel refresh.
     */
    public boolean projectionEnabled = true;

    public DimensionOverlay(BasicObj parent, CameraInputHandler scene, TextStyle style) {
        super(parent);
        // The textures are queued and finishLoading is called before setTarget, because setTarget
        // reads the flip textures with getTyped.
        Assets assets = MapController.getRenderContext();
        assets.load(FLIP_HORS_TOUT_PATH, Texture2.class);
        assets.load(FLIP_NORMAL_PATH, Texture2.class);
        assets.load("3d/textures/grille.png", Texture2.class);
        assets.finishLoading();

        this.scene = scene;

        setPhysicalSupport(false);
        setPhysicMode(CollisionType.NO_PHYSIC);
        setSelectable(false);

        // Must come after scene is assigned, because setTarget copies scene into both labels'
        // inputHandler.
        setTarget(style);

        grilleTexture = assets.getTyped("3d/textures/grille.png", Texture2.class);
        sizeVector = new Vector3();
        // The overlay starts hidden, which also leaves target and parentObj null.
        hide();
    }

    public void setTarget(TextStyle style) {
        // Runs clearAll, then rebuilds the labels, panel and flip button from the style's
        // factories: labelFactory makes overallLabel and overlayFactory makes dimensionLabel.
        clearAll();

        overallLabel = style.labelFactory.create(this, style);
        overallLabel.inputHandler = scene;
        dimensionLabel = style.overlayFactory.create(this, style);
        dimensionLabel.inputHandler = scene;
        infoPanel = style.infoPanelFactory.create(this, style);

        Assets assets = MapController.getRenderContext();
        Texture2 horsTout = assets.getTyped(FLIP_HORS_TOUT_PATH, Texture2.class);
        Texture2 normal = assets.getTyped(FLIP_NORMAL_PATH, Texture2.class);
        flipButton = new DualShapeObj(this, horsTout, normal);

        // Applies the overlay's current visibility to the newly created children.
        if (getVisibility()) show();
        else hide();
    }

    /** Compute the dimensions of the selection box shape and set the texts. */
    public final void refreshDimensions() {
        if (target != null) {
            Model3D.DimensionUnit unit = target.dimensionUnit;
            boundingBox.reset();
            // Uses parentObj's matrix when one is set, else the target's. The matrix is copied so
            // later changes to it do not touch either object.
            Matrix4 modelMatrix =
                    (parentObj != null ? parentObj : target).getMatrix().cpy();
            // Passed as modelScale: the target's position taken into the matrix's local space by
            // multiplying it with the inverse matrix.
            Vector3 modelScale =
                    target.getPosition().cpy().mul(modelMatrix.cpy().inv());

            boundingBox.copyFrom(target.getWorldBoundingBox(modelMatrix, modelScale));
            sizeVector.set(boundingBox.getSize());

            // Update texts in the info panel.
            switch (mode) {
                // OVERALL texts come from target.size (x as width, y as length, z as height),
                // rounded half-up to one decimal, so 80.26 becomes "80.3".
                case OVERALL:
                    Vector3 extents = target.size;
                    float width = extents.x,
                            length = extents.y,
                            height = extents.z;
                    String strWidth = new BigDecimal(width).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    String strLength = new BigDecimal(length).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    String strHeight = new BigDecimal(height).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    String strUnit = " " + unit.symbol;
                    infoPanel.setTexts(strWidth, strLength, strHeight, strUnit);

                    // Compute the bounding box of the overlay.
                    Vector3 min = target.pivot.cpy().scl(unit.conversionToMm);
                    Vector3 max = target.offset.cpy().scl(unit.conversionToMm);
                    boundingBox.setFromExtents(sizeVector, min, max);
                    break;
                case DIMENSION:
                    Vector3 maxBounds = target.getMaxBounds();
                    String widthStr = "", lengthStr = "", heightStr = "";
                    // The measured size is shown when proportional is set, or when sizeVector is
                    // finite and maxBounds is either not finite or has a zero axis; && binds
                    // tighter, so proportional alone is enough.
                    if (proportional
                            || VectorUtils.isFinite(sizeVector)
                            && (!VectorUtils.isFinite(maxBounds)
                            || VectorUtils.hasZeroComponent(maxBounds))) {
                        // sizeVector holds millimetres; conversionFromMm turns it into the
                        // target's unit before rounding to one decimal.
                        width = sizeVector.x * unit.conversionFromMm;
                        length = sizeVector.y * unit.conversionFromMm;
                        height = sizeVector.z * unit.conversionFromMm;
                        widthStr = new BigDecimal(width).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        lengthStr = new BigDecimal(length).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        heightStr = new BigDecimal(height).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    } else {
                        // Otherwise maxBounds is shown if finite, with REBEL units replaced by a
                        // fixed 3275 on all three axes. If it is not finite, all three strings
                        // stay empty.
                        if (VectorUtils.isFinite(maxBounds)) {
                            float rebelSize = 3275f;
                            if (unit == Model3D.DimensionUnit.REBEL)
                                maxBounds.set(rebelSize, rebelSize, rebelSize);
                            widthStr =
                                    new BigDecimal(maxBounds.x).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                            lengthStr =
                                    new BigDecimal(maxBounds.y).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                            heightStr =
                                    new BigDecimal(maxBounds.z).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                        }
                    }
                    strUnit = " " + unit.symbol;
                    infoPanel.setTexts(widthStr, lengthStr, heightStr, strUnit);
                    // Compute the bounding box of the overlay.
                    boundingBox.setFromExtents(
                            sizeVector, new Vector3(), new Vector3());
                    break;
            }
            // Runs only when a target is set; the labels are rebuilt with the same matrix used for
            // the box.
            applyMatrix(new Matrix42(modelMatrix.val));
        }
    }

    /**
     * The pairing is crossed: DIMENSION mode reads overallLabel's segments and OVERALL reads
     * dimensionLabel's, matching the label that applyMatrix builds and shows in each mode.
     */
    public final void updateInfoPanel() {
        if (infoPanel.getVisibility()) {
            switch (mode) {
                case DIMENSION:
                    infoPanel.updateLabels(
                            scene.camera,
                            overallLabel.getSegments(scene.camera),
                            boundingBox.center.cpy());
                    break;
                case OVERALL:
                    infoPanel.updateLabels(
                            scene.camera,
                            dimensionLabel.getSegments(scene.camera),
                            boundingBox.center.cpy());
                    break;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Clearing target makes update skip flip button placement and stops setMode and
        // refreshDimensions from doing anything.
        target = null;
        parentObj = null;
    }

    @Override
    public void remove() {
        // The asset context is fetched before super.remove and the flip textures are unloaded
        // afterwards. The grille texture loaded in the constructor is not among them.
        Assets assets = MapController.getRenderContext();
        super.remove();
        assets.unload(FLIP_HORS_TOUT_PATH);
        assets.unload(FLIP_NORMAL_PATH);
    }

    @Override
    public void show() {
        super.show();
        // Hides the label the current mode does not use: overallLabel in OVERALL, dimensionLabel
        // in DIMENSION.
        if (mode == DisplayMode.OVERALL) {
            overallLabel.hide();
        } else {
            dimensionLabel.hide();
        }
    }

    @Override
    public void update(SceneCamera camera) {
        super.update(camera);
        if (projectionEnabled && getVisibility()) {
            Camera gdxCamera = scene.camera;
            OrientedBoundingBox boundingBox = this.boundingBox;
            // The centre is copied, so project changes only the copy and leaves the box untouched.
            Vector3 center = new Vector3().set(boundingBox.center);
            gdxCamera.project(center);

            Vector2 position = new Vector2(center.x, center.y);

            // The flip button is placed only when stencil rendering is off, a target is set and
            // that target is below its max bounds.
            if (!SceneSettings.stencilEnabled && target != null && target.isBelowMaxBounds()) {

      /* Display the flip button in the scene */
                Vector3 smallestCorner = new Vector3();
                // Starting from corner 0, a corner replaces the current pick when
                // isWithinLowerBound, with tolerance 1e-8, holds on all three axes against it.
                Vector3[] corners = boundingBox.getCornerCopies();
                smallestCorner.set(corners[0]);
                for (int i = 1; i < corners.length; i++) {
                    Vector3 corner = corners[i];
                    if (VectorUtils.isWithinLowerBound(corner.x, smallestCorner.x, 1e-8f)
                        && VectorUtils.isWithinLowerBound(corner.y, smallestCorner.y, 1e-8f)
                        && VectorUtils.isWithinLowerBound(corner.z, smallestCorner.z, 1e-8f))
                        smallestCorner.set(corner);
                }
                center.set(smallestCorner);

                ScreenMetrics screenMetrics = Closeables.getScreenMetrics();
                float screenWidth = screenMetrics.getWidth();
                float screenHeight = screenMetrics.getHeight();
                gdxCamera.project(center);

                // The button is pushed 20% further along the line from the projected box centre to
                // the corner: with centre (100, 100) and corner (60, 80) it lands at (52, 76).
                Vector2 buttonPosition = new Vector2(center.x, center.y);
                // Push the button away from the projected box center
                buttonPosition.add(buttonPosition.cpy().sub(position).scl(0.2f));

                float renderWidth = buttonPosition.x + flipButton.size;
                float renderHeight = buttonPosition.y + flipButton.depth;
                // If the button's right or top edge would reach the screen edge, the point from
                // snapVertices is projected instead and pushed out in the same way.
                if (renderWidth >= screenWidth || renderHeight >= screenHeight) {
                    center.set(boundingBox.snapVertices(new Vector3()));
                    gdxCamera.project(center);
                    buttonPosition.set(center.x, center.y);
                    // Push the button away from the projected box center
                    buttonPosition.add(buttonPosition.cpy().sub(position).scl(0.2f));
                }

                // Widgets are moved only while the flip button is visible, so a hidden button
                // keeps its last position.
                if (flipButton.getVisibility()) {
                    for (Widget widget : flipButton.shapeRepresentations) {
                        widget.setPosition(buttonPosition.x, buttonPosition.y);
                    }
                }
            }

            updateInfoPanel();
        }
    }

    /** @return {@code true} if this box has dimensions on every axis */
    public boolean hasDimensions() {
        // True if the target's object box has no zero axis, or if this overlay's box has volume
        // and sizeVector has no zero axis. A null target falls through to the second test.
        boolean isTextureFinite = target != null && !VectorUtils.hasZeroComponent(new Vector3().set(target.getObjectBoundingBox().size));
        boolean isSizeFinite = boundingBox.hasVolume() && !VectorUtils.hasZeroComponent(sizeVector);
        return isTextureFinite || isSizeFinite;
    }

    /**
     * Set the target furniture to display dimensions for.
     *
     * @param furniture the new target.
     */
    public void setFurniture(FurnitureObj furniture) {
        // A null furniture, or any call while parentObj is set, is ignored.
        if (furniture != null) {
            if (parentObj == null) {
                this.target = furniture;
                // Called before mode is reset, so show hides a label according to the previous
                // mode; applyMatrix inside refreshDimensions then shows the correct one.
                show();
                if (flipShapeOverall != null) {
                    removeChild(flipShapeOverall);
                    flipShapeOverall = null;
                }
                if (flipShapeDimension != null) {
                    removeChild(flipShapeDimension);
                    flipShapeDimension = null;
                }
                // Each new furniture starts in DIMENSION mode, and the flip button's shape is
                // synced to it.
                mode = DisplayMode.DIMENSION;
                flipButton.selectShape(mode);
                if (target != null) refreshDimensions();
                if (furniture.isBelowMaxBounds()) {
                    flipButton.showNow();
                }
                // For a furniture with children, sizeVector is set from its object box before the
                // second refreshDimensions, which recomputes it from the world box at its start.
                if (furniture.getChildren().size > 0) {
                    sizeVector.set(
                            new Vector3()
                                    .set(furniture.getObjectBoundingBox().size));
                }
                refreshDimensions();
            }
        }
    }

    /** Set the modelMatrix of overlay elements. */
    public final void applyMatrix(Matrix42 matrix42) {
        // Only DIMENSION mode shows flipShapeOverall and flipShapeDimension, and only when they
        // are non-null. OVERALL has no break but is the last case.
        switch (mode) {
            case DIMENSION:
                overallLabel.buildGeometry(boundingBox, matrix42);
                dimensionLabel.hide();
                overallLabel.show();
                if (flipShapeOverall != null) {
                    flipShapeOverall.show();
                }
                if (flipShapeDimension != null) {
                    flipShapeDimension.show();
                }
                break;
            case OVERALL:
                dimensionLabel.buildGeometry(boundingBox, matrix42);
                overallLabel.hide();
                dimensionLabel.show();
        }
        updateInfoPanel();
    }

    /**
     * Keeps mode and the flip button's shape in step; dimensions are recomputed only when a target
     * is set.
     */
    public void setMode(DisplayMode mode) {
        this.mode = mode;
        flipButton.selectShape(mode);
        if (target != null) refreshDimensions();
    }

    public enum DisplayMode {
        OVERALL,
        DIMENSION;

        /**
         * Toggles between the two values: OVERALL gives DIMENSION, and DIMENSION gives OVERALL.
         */
        public DisplayMode next() {
            return this == OVERALL ? DIMENSION : OVERALL;
        }
    }
}
