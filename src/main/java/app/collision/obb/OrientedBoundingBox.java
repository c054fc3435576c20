/*
 * Keeps a box with its own centre, three unit axes and full extents, and keeps eight world-space
 * corners, twelve edges and a world-to-local matrix in step with them for containment, face, ray
 * and box overlap queries. Methods that change the axes recompute rotation2 before calling
 * updateCorners, because the corners and every box-space test read that matrix. Queries map a
 * world point into box space by subtracting the centroid and multiplying by rotation2, test it
 * there against corners mapped the same way, and map results back with the transpose. The offset
 * vector is a separate pivot: rotate, rotateBy and transformBy turn the box about it, setCenter
 * moves it and getCenter() returns it, while getCenter(Vector3) returns the centroid.
 */
package app.collision.obb;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import app.scene.objects.Edge;
import app.render.overlay.VectorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description : This class represents an Oriented Bounding Box (OBB) in 3D space, implemented as a rotated rectangular prism.
 * It is defined by a center position, three perpendicular axes representing orientation, and a size vector defining the extents
 * along each local axis. The OBB supports various geometric operations such as transformations (translation, rotation),
 * intersection tests with rays, points, and other OBBs, and face/corner/edge calculations. It provides a more precise bounding
 * volume than axis-aligned bounding boxes (AABB) for collision detection and spatial queries.
 */
public class OrientedBoundingBox extends ConvexHull implements Serializable {

    // Corners of the box
    public final Vector3 vertexXnYnZn = new Vector3();
    /**
     * Each corner name gives its sign on the local axes: Xn means minus half of size.x along axisX
     * and Xp plus, and likewise for Y and Z; updateCorners rewrites all eight in place, so these
     * objects keep their identity.
     */
    public final Vector3 vertexXnYnZp = new Vector3();
    public final Vector3 vertexXnYpZp = new Vector3();
    public final Vector3 vertexXnYpZn = new Vector3();
    public final Vector3 vertexXpYnZn = new Vector3();
    public final Vector3 vertexXpYnZp = new Vector3();
    public final Vector3 vertexXpYpZp = new Vector3();
    public final Vector3 vertexXpYpZn = new Vector3();
    /**
     * Edges are named by lettering the corners A=XnYnZn, B=XnYnZp, C=XnYpZp, D=XnYpZn, E=XpYnZn,
     * F=XpYnZp, G=XpYpZp, H=XpYpZn, as updateCorners connects them; each edge holds copies of its
     * two corners rather than the corner objects.
     */
    public final Edge edgeGF = new Edge();
    public final Edge edgeHE = new Edge();
    public final Edge edgeGH = new Edge();
    public final Edge edgeEF = new Edge();
    public final Edge edgeCB = new Edge();
    public final Edge edgeDA = new Edge();
    public final Edge edgeAB = new Edge();
    public final Edge edgeDC = new Edge();
    public final Edge edgeCG = new Edge();
    public final Edge edgeBF = new Edge();
    public final Edge edgeDH = new Edge();
    public final Edge edgeEA = new Edge();
    /**
     * Pivot for rotate, rotateBy and transformBy; setCenter writes it and getCenter() returns a
     * copy, while the centroid holds the geometric centre.
     */
    public final Vector3 offset = new Vector3();
    /**
     * Grouped by direction: the first four edges run along local X, the next four along local Y
     * and the last four along local Z; fitEdges depends on this order to pick one edge per axis.
     */
    public final ArrayList<Edge> edges =
            new ArrayList<>(Arrays.asList(edgeCG, edgeBF, edgeDH, edgeEA, edgeGF, edgeHE, edgeCB, edgeDA, edgeAB, edgeDC, edgeGH, edgeEF));
    /**
     * Unit axes of the box in world space; set stores fresh normalized copies, while rotateBy,
     * rotateAround, rotate and transformBy change these objects in place.
     */
    public Vector3 axisZ = new Vector3();
    public Vector3 axisX = new Vector3();
    public Vector3 axisY = new Vector3();
    /**
     * World-to-local matrix whose rows are axisX, axisY and axisZ, so multiplying a world vector
     * by it gives its components along the three axes and the transpose maps back; any change to
     * the axes has to be followed by computeRotation and updateCorners.
     */
    public Matrix3 rotation2 = new Matrix3();

    /**
     * Takes copies of the other box's centroid, axes, size and offset, so the two boxes share no
     * vectors afterwards.
     */
    public OrientedBoundingBox(OrientedBoundingBox orientedBoundingBox) {
        this.copyFrom(orientedBoundingBox);
    }

    /**
     * The local X axis is world Y crossed with axisZ and the local Y axis is world Y; axisZ =
     * (0,0,1) gives X = (1,0,0), an unrotated box, while an axisZ parallel to world Y gives a zero
     * X axis and so hasVolume is false.
     */
    public OrientedBoundingBox(Vector3 centroid, Vector3 axisZ, Vector3 length) {
        this.set(centroid, Vector3.Y.cpy().crs(axisZ), Vector3.Y, axisZ, length, new Vector3());
    }

    /**
     * Axis-aligned box centred on the origin with full extents length and the origin as its pivot.
     */
    public OrientedBoundingBox(Vector3 length) {
        this.set(new Vector3(), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(), length, new Vector3());
    }

    /**
     * Zero size with world axes makes isEmpty true and hasVolume false, which merge and extendWith
     * accept as a starting box that grows from a point.
     */
    public OrientedBoundingBox() {set(new Vector3(), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(), new Vector3(), new Vector3());}

    /**
     * Calls nor on the caller's axis vectors, so they are normalized in place before set copies
     * them.
     */
    public OrientedBoundingBox(Vector3 centroid, Vector3 axisX, Vector3 axisY, Vector3 axisZ, Vector3 size, Vector3 offset) {
        this.set(centroid, axisX.nor(), axisY.nor(), axisZ.nor(), size, offset);
    }

    /**
     * When hasVolume is false the box left by inf() is returned untouched; otherwise it grows over
     * each vertex, giving the world axis-aligned box around the rotated corners.
     */
    public BoundingBox getBoundingBox() {
        BoundingBox bnbx = new BoundingBox();
        bnbx.inf();

        if (this.hasVolume()) for (Vector3 v : this.getVertices()) bnbx.ext(v);

        return bnbx;
    }

    /**
     * Changes this box through transformBy and returns it rather than a new hull.
     */
    @Override
    public ConvexHull transform(Matrix4 transform) {
        this.transformBy(transform);
        return this;
    }

    /**
     * This method merges the current OrientedBoundingBox object with another OrientedBoundingBox object.
     *
     * @param orientedBoundingBox : The OrientedBoundingBox object to be merged with the current OrientedBoundingBox object.
     *
     * @return : The merged OrientedBoundingBox object.
     */
    public OrientedBoundingBox merge(OrientedBoundingBox orientedBoundingBox) {
        // returns an OrientedBoundingBox Object which represents a box under whose volume, this OrientedBoundingBox Object and other
        // OrientedBoundingBox Object are contained

        // check if this OrientedBoundingBox exists as a valid object
        if (!(this.hasVolume() || this.isEmpty())) {

            // in this case this OrientedBoundingBox is not a valid object, so copy the other OrientedBoundingBox into it,
            // or return a new box if the other one is not valid either
            if ((!orientedBoundingBox.hasVolume() && !orientedBoundingBox.isEmpty())) return new OrientedBoundingBox();
            else {
                this.copyFrom(orientedBoundingBox);
                return this;
            }

        }

        // The other box's corners are read before the argument variable is reused for a copy of
        // this box. Extending a copy keeps the early contains return of extendWith from changing
        // this box.
        Vector3[] vertices = orientedBoundingBox.getCornerCopies();
        orientedBoundingBox = this.copy();
        // Each corner the copy does not already contain enlarges it along its own axes, so the
        // result keeps this box's orientation.
        for (Vector3 v : vertices) orientedBoundingBox.extendWith(v);
        this.copyFrom(orientedBoundingBox);
        return this;
    }

    /**
     * Copies through set, so rotation2, corners and edges are rebuilt from the source's centroid,
     * axes and size; getCenter() supplies the source's offset.
     */
    public OrientedBoundingBox copyFrom(OrientedBoundingBox orientedBoundingBox) {
        this.set(orientedBoundingBox.centroid.cpy(), orientedBoundingBox.axisX.cpy(), orientedBoundingBox.axisY.cpy(),
                orientedBoundingBox.axisZ.cpy(), orientedBoundingBox.size.cpy(), orientedBoundingBox.getCenter());
        return this;
    }

    /**
     * Moves only the pivot; the centroid and corners stay where they are.
     */
    @Override
    public void setCenter(Vector3 offset) {
        this.offset.set(offset);
    }

    /**
     * Adds vector3 to the centroid through includePoint and rebuilds the corners; the offset pivot
     * does not move.
     */
    @Override
    public ConvexHull translate(Vector3 vector3) {
        this.includePoint(vector3);
        return this;
    }

    /**
     * Compares centroid, size and the eight corners with exact float equality; axes and offset are
     * not read directly, though the corners depend on the axes.
     */
    @Override
    public boolean equals(Object object) {

        boolean equals = false;
        if (object instanceof OrientedBoundingBox) {
            OrientedBoundingBox orientedBoundingBox = (OrientedBoundingBox) object;

            boolean a =
                    this.centroid.equals(orientedBoundingBox.centroid) && this.size.equals(orientedBoundingBox.size) && this.vertexXnYnZn.equals(orientedBoundingBox.vertexXnYnZn);
            boolean b = this.vertexXnYnZp.equals(orientedBoundingBox.vertexXnYnZp) && this.vertexXnYpZn.equals(orientedBoundingBox.vertexXnYpZn) && this.vertexXnYpZp.equals(orientedBoundingBox.vertexXnYpZp);
            boolean c = this.vertexXpYnZn.equals(orientedBoundingBox.vertexXpYnZn) && this.vertexXpYpZn.equals(orientedBoundingBox.vertexXpYpZn);
            boolean d = this.vertexXpYnZp.equals(orientedBoundingBox.vertexXpYnZp) && this.vertexXpYpZp.equals(orientedBoundingBox.vertexXpYpZp);
            equals = a && b && c && d;
        }

        return equals;
    }

    /**
     * Tests in box space, where the box becomes an axis-aligned box from minus to plus half its
     * size, and a point on the surface counts as inside. Example: centroid at the origin, world
     * axes and size (2,4,6) give bounds (-1,-2,-3) to (1,2,3), so (1,0,0) is contained and
     * (1.1,0,0) is not.
     */
    public boolean contains(Vector3 vector3) {

        // obtain the local bounding coordinate relative to this OrientedBoundingBox Object instance
        Vector3 point0 = this.vertexXnYnZn.cpy().sub(this.centroid).mul(this.rotation2);
        Vector3 point1 = this.vertexXpYpZp.cpy().sub(this.centroid).mul(this.rotation2);

        // convert a copy of the point to be checked to this box's local coordinates with respect to the origin
        point0 = VectorUtils.roundToPrecision(point0, 10);
        point1 = VectorUtils.roundToPrecision(point1, 10);
        // The point is copied before it is mapped, so the caller's vector is left unchanged.
        vector3 = vector3.cpy().sub(this.centroid).mul(this.rotation2);
        vector3 = VectorUtils.roundToPrecision(vector3, 10);

        // The libGDX BoundingBox constructor sorts each component into minimum and maximum, so the
        // order of the two corners does not matter.
        return new BoundingBox(point0, point1).contains(vector3);
    }

    /**
     * Only the eight corner vectors move; vertices holds these same objects and follows them, but
     * the edges keep the copies made in updateCorners and the centroid is left to the caller.
     */
    public final void shiftCorners(Vector3 offset) {

        vertexXnYnZn.add(offset);
        vertexXnYnZp.add(offset);
        vertexXnYpZp.add(offset);
        vertexXnYpZn.add(offset);
        vertexXpYnZn.add(offset);
        vertexXpYnZp.add(offset);
        vertexXpYpZp.add(offset);
        vertexXpYpZn.add(offset);
    }

    /**
     * Grows the box so it covers vector3 while keeping its axes, by pushing the nearest corner
     * outward and rebuilding the box between that pushed corner and the corner opposite it. It
     * returns a copy and leaves this box unchanged when the point is already inside or no nearest
     * corner exists; otherwise it returns this.
     */
    public OrientedBoundingBox extendWith(Vector3 vector3) {
        // if the vector is within the boundaries of this OrientedBoundingBox, return a copy of this OrientedBoundingBox
        if (contains(vector3)) return this.copy();

        // if this OrientedBoundingBox is not a valid Object, then reset it to a box whose center is the mid-point of the
        // extreme/critical point and the canonical origin
        if (!(this.hasVolume() || this.isEmpty())) {
            // Example: vector3 = (4,2,-6) gives centroid and offset (2,1,-3) and size (4,2,6), a
            // world-aligned box spanning from the origin to the point.
            Vector3 origin = Vector3.Zero;
            Vector3 centroid = this.midpoint(origin, vector3);

            Vector3 xAxis = Vector3.X.cpy();
            Vector3 yAxis = Vector3.Y.cpy();
            Vector3 zAxis = Vector3.Z.cpy();
            Vector3 size = vector3.cpy().sub(origin);
            size.set(Math.abs(size.x), Math.abs(size.y), Math.abs(size.z));
            set(centroid, xAxis, yAxis, zAxis, size, this.midpoint(origin, vector3));
        } else {
            Vector3 oppositeVertex, farCriticalPoint;

            // obtain the critical point
            Vector3 criticalPoint = this.nearestCorner(vector3);

            // if null is returned, it means that the this OrientedBoundingBox instance hasn't been formed yet, hence can't be
            // extended
            if (criticalPoint == null) return this.copy();

            // Local-to-world matrix, used to map the pushed corner back out of box space.
            Matrix3 rotationMatrixInverse = new Matrix3(this.rotation2).transpose();
            Vector3[] everyCorner = this.getCornerCopies();

            // get the opposite vertex of the critical point
            oppositeVertex = null;
            // getCornerCopies orders corners so index i and i plus or minus 4 are diagonally
            // opposite (0 and 4, 1 and 5, 2 and 6, 3 and 7); exact equality works because
            // nearestCorner returns a copy of one of these same corner values.
            for (int i = 0; i < everyCorner.length; i++)
                if (criticalPoint.equals(everyCorner[i])) {
                    oppositeVertex = i <= 3 ? everyCorner[i + 4] : everyCorner[i - 4];
                    break;
                }

            // find a far critical point so that it produces a new OrientedBoundingBox in the case where this OrientedBoundingBox can be
            // extended to include the extreme point
            farCriticalPoint = new Vector3();
            // The world-space corner is kept for matching against the corner fields, because
            // criticalPoint is about to be replaced by its box-space form.
            Vector3 cornerPoint = criticalPoint;
            vector3 = vector3.cpy().sub(this.centroid).mul(this.rotation2);
            criticalPoint = criticalPoint.cpy().sub(this.centroid).mul(this.rotation2);
            // With zero size every corner sits on the centroid, so the pushed corner is simply the
            // point itself.
            if (this.size.isZero()) farCriticalPoint.set(vector3);
            else {
                // For each corner, every component takes whichever of point and corner lies
                // further out on that corner's side: the larger value on a positive side, the
                // smaller on a negative side.
                if (cornerPoint.equals(vertexXpYnZn))
                    farCriticalPoint.set(vector3.x > criticalPoint.x ? vector3.x : criticalPoint.x,
                            vector3.y < criticalPoint.y ? vector3.y : criticalPoint.y, vector3.z < criticalPoint.z ?
                                    vector3.z :
                                    criticalPoint.z);
                else if (cornerPoint.equals(vertexXpYpZn)) farCriticalPoint.set(vector3.x > criticalPoint.x ? vector3.x : criticalPoint.x, vector3.y > criticalPoint.y ? vector3.y :
                                        criticalPoint.y,
                        vector3.z <
                                criticalPoint.z ?
                                vector3.z :
                                criticalPoint.z);
                else if (cornerPoint.equals(vertexXpYpZp))
                    farCriticalPoint.set(vector3.x > criticalPoint.x ? vector3.x : criticalPoint.x,
                            vector3.y > criticalPoint.y ? vector3.y : criticalPoint.y, vector3.z > criticalPoint.z ?
                                    vector3.z :
                                    criticalPoint.z);
                else if (cornerPoint.equals(vertexXpYnZp))
                    farCriticalPoint.set(vector3.x > criticalPoint.x ? vector3.x : criticalPoint.x,
                            vector3.y < criticalPoint.y ? vector3.y : criticalPoint.y, vector3.z > criticalPoint.z ?
                                    vector3.z :
                                    criticalPoint.z);
                else if (cornerPoint.equals(vertexXnYpZn))
                    farCriticalPoint.set(vector3.x < criticalPoint.x ? vector3.x : criticalPoint.x,
                            vector3.y > criticalPoint.y ? vector3.y : criticalPoint.y, vector3.z < criticalPoint.z ?
                                    vector3.z :
                                    criticalPoint.z);
                else if (cornerPoint.equals(vertexXnYnZp))
                    farCriticalPoint.set(vector3.x < criticalPoint.x ? vector3.x : criticalPoint.x,
                            vector3.y < criticalPoint.y ? vector3.y : criticalPoint.y, vector3.z > criticalPoint.z ?
                                    vector3.z :
                                    criticalPoint.z);
                else if (cornerPoint.equals(vertexXnYpZp))
                    farCriticalPoint.set(vector3.x < criticalPoint.x ? vector3.x : criticalPoint.x,
                            vector3.y > criticalPoint.y ? vector3.y : criticalPoint.y, vector3.z > criticalPoint.z ?
                                    vector3.z :
                                    criticalPoint.z);
                else if (cornerPoint.equals(vertexXnYnZn))
                    farCriticalPoint.set(vector3.x < criticalPoint.x ? vector3.x : criticalPoint.x,
                            vector3.y < criticalPoint.y ? vector3.y : criticalPoint.y, vector3.z < criticalPoint.z ?
                                    vector3.z :
                                    criticalPoint.z);
            }
            // Back to world space; the new centre is the midpoint of the fixed opposite corner and
            // the pushed corner, and the new size is twice their half-diagonal along the box axes.
            // Example: world axes, centroid at the origin, size (2,2,2) and point (3,0.5,0.5) give
            // nearest corner (1,1,1), opposite (-1,-1,-1), pushed corner (3,1,1), centre (1,0,0)
            // and size (4,2,2).
            farCriticalPoint.mul(rotationMatrixInverse).add(this.centroid);
            Vector3 centroid2 = (this.midpoint(oppositeVertex, farCriticalPoint));
            Vector3 diff = (centroid2.cpy().sub(farCriticalPoint));
            diff.mul(this.rotation2);
            diff.set(Math.abs(diff.x), Math.abs(diff.y), Math.abs(diff.z)).scl(2);
            // Axes and offset are passed back unchanged; set copies them and rebuilds rotation2
            // and the corners.
            this.set(centroid2, this.axisX, this.axisY, this.axisZ, diff, this.offset);
        }

        return this;
    }

    /**
     * Writes the centroid, not the offset, into vector3 and returns it.
     */
    public Vector3 getCenter(Vector3 vector3) { return vector3.set(this.centroid); }

    /**
     * True only for a zero size with all three axes non-zero; a box after reset has infinite size
     * and so is neither empty nor has volume.
     */
    public boolean isEmpty() {
        return this.size.isZero() && !this.axisZ.isZero() && !this.axisX.isZero() && !this.axisY.isZero() &&
                !(Float.isInfinite(this.size.x) && Float.isInfinite(this.size.y) && Float.isInfinite(this.size.z)) &&
                !(Float.isNaN(this.size.x) && Float.isNaN(this.size.y) && Float.isNaN(this.size.z));
    }

    /**
     * Faces are tried in the order X+, X-, Y+, Y-, Z+, Z-, so a point on an edge or corner gets
     * the first face that matches; FACE_ERROR means isOnFace accepted no face.
     */
    public Face getFace(Vector3 point) {
        Face[] faces = new Face[6];
        faces[0] = Face.FACE_X_POS;
        faces[1] = Face.FACE_X_NEG;
        faces[2] = Face.FACE_Y_POS;
        faces[3] = Face.FACE_Y_NEG;
        faces[4] = Face.FACE_Z_POS;
        faces[5] = Face.FACE_Z_NEG;

        for (int i = 0; i < 6; i++) if (this.isOnFace(faces[i], point)) return faces[i];

        return Face.FACE_ERROR;
    }

    @Override
    public Vector3 getSize() { return this.size.cpy(); }

    /**
     * Recentres the box on vector3 and makes that point the pivot too, keeping the axes and size.
     */
    public void closestPoint(Vector3 vector3) {
        set(vector3, this.axisX, this.axisY, this.axisZ, this.size, vector3);
    }

    @Override
    public Vector3 getCenter() { return this.offset.cpy(); }

    @Override
    public boolean hasVolume() {
        // True when at least one size component is non-zero, no axis is zero, and size is not
        // infinite or NaN in all three components, so a flat box such as size (2,0,0) counts as
        // having volume.
        return !this.size.isZero() && !this.axisZ.isZero() && !this.axisX.isZero() && !this.axisY.isZero() &&
                !(Float.isInfinite(this.size.x) && Float.isInfinite(this.size.y) && Float.isInfinite(this.size.z)) &&
                !(Float.isNaN(this.size.x) && Float.isNaN(this.size.y) && Float.isNaN(this.size.z));
    }

    /**
     * The axis getters return copies, so callers cannot turn the box through them.
     */
    public Vector3 getAxisX() { return this.axisX.cpy(); }

    public Vector3 getAxisY() { return this.axisY.cpy(); }

    public Vector3 getAxisZ() { return this.axisZ.cpy(); }

    public Vector3 getFaceCenterZ() {
        // Centre of the face on the negative axisZ side: the centroid minus axisZ scaled to half
        // of size.z, so world axes, centroid at the origin and size.z 4 give (0,0,-2).
        return this.centroid.cpy().add(this.axisZ.cpy().scl(-1).setLength(this.size.z / 2.0f));
    }

    @Override
    public String toString() {
        return "OBB : center : " + this.centroid + ", dimension : " + this.size + ", orientation" + " (x,y,z) : {" +
                this.axisX + ", " + this.axisY + ", " + this.axisZ + "}";
    }

    public Vector3 getFaceCenterY() {
        // Centre of the face on the negative axisY side, found the same way as getFaceCenterZ.
        return this.centroid.cpy().add(this.axisY.cpy().scl(-1).setLength(this.size.y / 2.0f));
    }

    /**
     * Returns the live corner objects in the order that updateCorners stores in vertices; writing
     * to them moves the corners without updating the centroid or the edges.
     */
    public final Vector3[] getCorners() {
        return new Vector3[]{this.vertexXnYnZn, this.vertexXnYnZp, this.vertexXnYpZn, this.vertexXnYpZp,
                this.vertexXpYpZp, this.vertexXpYpZn, this.vertexXpYnZp, this.vertexXpYnZn,};
    }

    /**
     * Built only from the shortest turn taking world X onto axisX, so a box turned purely about
     * its own X axis gives the identity.
     */
    public Quaternion getQuaternion() {
        return new Quaternion().setFromCross(Vector3.X.cpy(), this.axisX.cpy());
    }

    /**
     * Copies in the same order as getCorners; extendWith depends on index i and i plus or minus 4
     * being opposite corners.
     */
    public Vector3[] getCornerCopies() {
        return new Vector3[]{this.vertexXnYnZn.cpy(), this.vertexXnYnZp.cpy(), this.vertexXnYpZn.cpy(),
                this.vertexXnYpZp.cpy(), this.vertexXpYpZp.cpy(), this.vertexXpYpZn.cpy(), this.vertexXpYnZp.cpy(),
                this.vertexXpYnZn.cpy(),};
    }

    /**
     * Infinite size and corners make hasVolume and isEmpty both false and make nearestCorner
     * return null; offset, rotation2 and the edges are left as they were.
     */
    public OrientedBoundingBox reset() {
        centroid.set(0, 0, 0);
        axisX.set(Vector3.X.cpy());
        axisZ.set(Vector3.Z.cpy());
        axisY.set(Vector3.Y.cpy());
        vertexXnYnZn.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        vertexXnYnZp.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        vertexXnYpZn.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        vertexXpYnZp.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        vertexXnYpZp.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        vertexXpYpZn.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        vertexXpYnZn.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        vertexXpYpZp.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        size.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        return this;
    }

    /**
     * Builds each corner from signed half extents in box space, maps it to world space with the
     * transpose of rotation2 and adds the centroid, so rotation2 has to match the axes already.
     * Example: world axes, centroid (1,0,0) and size (2,2,2) put vertexXpYpZp at (2,1,1).
     */
    public final void updateCorners() {

        // half extents along each local axis
        Vector3 scaledSize = size.cpy();
        scaledSize.scl(0.5f);
        scaledSize = new Vector3(scaledSize);

        // rotation2 maps world to local, so its transpose turns box-space offsets into world
        // directions.
        Matrix3 rotationMatrix = new Matrix3(rotation2).transpose();

        // update the corners in relation to the center
        vertexXnYnZn.set(-scaledSize.x, -scaledSize.y, -scaledSize.z).mul(rotationMatrix).add(this.centroid);
        vertexXnYnZp.set(-scaledSize.x, -scaledSize.y, scaledSize.z).mul(rotationMatrix).add(this.centroid);
        vertexXnYpZp.set(-scaledSize.x, scaledSize.y, scaledSize.z).mul(rotationMatrix).add(this.centroid);
        vertexXnYpZn.set(-scaledSize.x, scaledSize.y, -scaledSize.z).mul(rotationMatrix).add(this.centroid);
        vertexXpYnZn.set(scaledSize.x, -scaledSize.y, -scaledSize.z).mul(rotationMatrix).add(this.centroid);
        vertexXpYnZp.set(scaledSize.x, -scaledSize.y, scaledSize.z).mul(rotationMatrix).add(this.centroid);
        vertexXpYpZp.set(scaledSize.x, scaledSize.y, scaledSize.z).mul(rotationMatrix).add(this.centroid);
        vertexXpYpZn.set(scaledSize.x, scaledSize.y, -scaledSize.z).mul(rotationMatrix).add(this.centroid);

        // form the edges
        edgeGF.set(vertexXpYpZp.cpy(), vertexXpYnZp.cpy());
        edgeHE.set(vertexXpYpZn.cpy(), vertexXpYnZn.cpy());
        edgeGH.set(vertexXpYpZp.cpy(), vertexXpYpZn.cpy());
        edgeEF.set(vertexXpYnZn.cpy(), vertexXpYnZp.cpy());
        edgeCB.set(vertexXnYpZp.cpy(), vertexXnYnZp.cpy());
        edgeDA.set(vertexXnYpZn.cpy(), vertexXnYnZn.cpy());
        edgeAB.set(vertexXnYnZn.cpy(), vertexXnYnZp.cpy());
        edgeDC.set(vertexXnYpZn.cpy(), vertexXnYpZp.cpy());
        edgeCG.set(vertexXnYpZp.cpy(), vertexXpYpZp.cpy());
        edgeBF.set(vertexXnYnZp.cpy(), vertexXpYnZp.cpy());
        edgeDH.set(vertexXnYpZn.cpy(), vertexXpYpZn.cpy());
        edgeEA.set(vertexXpYnZn.cpy(), vertexXnYnZn.cpy());

        // update the vertex list
        this.vertices = Array.with(this.getCorners());
    }

    /**
     * Makes an axis-aligned box matching bounds, with both centroid and offset at its centre.
     */
    public OrientedBoundingBox set(BoundingBox bounds) {
        set(bounds.getCenter(new Vector3()), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(),
                bounds.getDimensions(new Vector3()), bounds.getCenter(new Vector3()));
        return this;
    }

    /**
     * Adds vector3 to the centroid and rebuilds the corners; a vector that VectorUtils.isFinite
     * rejects leaves the box as it was.
     */
    public OrientedBoundingBox includePoint(Vector3 vector3) {
        if (VectorUtils.isFinite(vector3)) {
            VectorUtils.roundToPrecision(centroid.add(vector3), 1000);
            this.updateCorners();
        }

        return this;
    }

    @Override
    public OrientedBoundingBox copy() {

        return new OrientedBoundingBox(this.centroid.cpy(), this.axisX.cpy(), this.axisY.cpy(), this.axisZ.cpy(),
                this.size.cpy(), this.offset.cpy());
    }

    /**
     * Starts from the first corner and moves to each later corner that
     * VectorUtils.isWithinUpperBound accepts against the current choice on all three coordinates
     * with tolerance 1e-8. The incoming value of coordinate is not read; it only receives the
     * chosen corner and is returned.
     */
    public Vector3 snapVertices(Vector3 coordinate) {
        Vector3[] corners = this.getCornerCopies();
        
        Vector3 cornerChosen = corners[0];
        for (int i = 1; i < corners.length; i++) {
            if ((VectorUtils.isWithinUpperBound(corners[i].x, cornerChosen.x, 0.00000001f)) &&
                (VectorUtils.isWithinUpperBound(corners[i].y, cornerChosen.y, 0.00000001f)) &&
                (VectorUtils.isWithinUpperBound(corners[i].z, cornerChosen.z, 0.00000001f)))
                cornerChosen.set(corners[i]);
        }
        return coordinate.set(cornerChosen);
    }

    /**
     * Ties keep the earlier corner in getCornerCopies order; null comes back when no distance is
     * below infinity, as with the infinite corners left by reset.
     */
    public Vector3 nearestCorner(Vector3 point) {
        Vector3[] corners = this.getCornerCopies();
        Vector3 minPoint = null;
        float minDistance = Float.POSITIVE_INFINITY;

        for (Vector3 corner : corners) {
            float distance = point.dst(corner);
            if (distance < minDistance) {
                minPoint = corner;
                minDistance = distance;
            }
        }
        return minPoint;
    }

    /**
     * Compares the dot products of the three corners with relativePoint through
     * VectorUtils.isEqualWithin at 1e-2: if corner1 and corner2 differ it returns a copy of
     * corner3, else if corner1 and corner3 differ a copy of corner2, and if all three agree null.
     */
    public final Vector3 pickVertex(Vector3 corner1, Vector3 corner2, Vector3 corner3, Vector3 relativePoint) {
        float corner1ParallelToFaceZ = corner1.dot(relativePoint);
        float corner2ParallelToFaceZ = corner2.dot(relativePoint);
        float corner3ParallelToFaceZ = corner3.dot(relativePoint);

        if (!(VectorUtils.isEqualWithin(corner1ParallelToFaceZ, corner2ParallelToFaceZ, 1e-2f)))
            return corner3.cpy();
        else if (!(VectorUtils.isEqualWithin(corner1ParallelToFaceZ, corner3ParallelToFaceZ, 1e-2f)))
            return corner2.cpy();
        return null;
    }

    /**
     * Stores copies of centroid and size and normalized copies of the axes, so the caller's
     * vectors are never shared with this box.
     */
    public OrientedBoundingBox set(Vector3 centroid, Vector3 xAxis, Vector3 yAxis, Vector3 zAxis, Vector3 size,
                                   Vector3 offset) {
        this.centroid = centroid.cpy();
        this.size = size.cpy();

        this.axisZ = zAxis.cpy().nor();
        this.axisY = yAxis.cpy().nor();
        this.axisX = xAxis.cpy().nor();

        // set the rotation matrix
        ArrayList<Vector3> origAxis = new ArrayList<>(3);
        origAxis.add(Vector3.X.cpy());
        origAxis.add(Vector3.Y.cpy());
        origAxis.add(Vector3.Z.cpy());

        ArrayList<Vector3> newAxis = new ArrayList<>(3);
        newAxis.add(this.axisX);
        newAxis.add(this.axisY);
        newAxis.add(this.axisZ);

        this.offset.set(offset);
        // rotation2 is recomputed before updateCorners because the corners are built from it.
        rotation2 = this.computeRotation(origAxis, newAxis);
        this.updateCorners();
        return this;
    }

    /**
     * Turns the box about an explicit pivot by the quaternion on top of its current axes; the
     * offset field is neither read nor changed. Example: pivot at the origin, centroid (2,0,0) and
     * a quarter turn about Z move the centroid to (0,2,0).
     */
    public OrientedBoundingBox rotateAround(Vector3 pivot, Quaternion localValue) {
        // rotate the center around the given pivot
        Vector3 offsetToCenter = this.centroid.cpy().sub(pivot);
        // centroid minus (centroid minus pivot) is the pivot, so updateCorners next builds the
        // turned box around the pivot.
        this.centroid.sub(offsetToCenter);

        // obtain the new axes
        this.axisX.mul(localValue);
        this.axisY.mul(localValue);
        this.axisZ.mul(localValue);

        // recompute rotation matrix
        this.rotation2 = this.computeRotation(new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)),
                new ArrayList<>(Arrays.asList(this.axisX, this.axisY, this.axisZ)));
        this.updateCorners();

        offsetToCenter.mul(localValue);

        // readjust the centroid
        this.centroid.add(offsetToCenter);
        // Centroid and corners are moved separately because updateCorners is not run again after
        // the centre offset is turned.
        this.shiftCorners(offsetToCenter);
        return this;
    }

    /**
     * Same as extendWith, so it also returns a copy when the point is already inside.
     */
    public OrientedBoundingBox extendWithPoint(float x, float y, float z) {
        return this.extendWith(new Vector3(x, y, z));
    }

    /**
     * Like getFace, but the caller chooses which faces are tried and in what order.
     */
    public Face findFace(Vector3 point, Face[] faces) {
        for (Face face : faces) if (this.isOnFace(face, point)) return face;

        return Face.FACE_ERROR;
    }

    /**
     * Works in box space, where each face lies at plus or minus half its size along one axis. A
     * point belongs to the face when its two in-plane coordinates lie within the face's corner
     * range, bounds included, and VectorUtils.isEqualWithin at 1e-2 accepts its third coordinate
     * against the face's level. Example: world axes, centroid at the origin, size (2,2,2):
     * (1,0.5,-1) is on FACE_X_POS.
     */
    public final boolean isOnFace(Face face, Vector3 point) {
        // work in this box's local coordinates
        Vector3 localPoint = point.cpy().sub(this.centroid).mul(this.rotation2);
        Vector3 low, high;
        switch (face) {
            case FACE_X_POS:
                // low and high are diagonal corners of the face, so in box space they bound its
                // two in-plane coordinates.
                low = vertexXpYnZn.cpy().sub(this.centroid).mul(this.rotation2);
                high = vertexXpYpZp.cpy().sub(this.centroid).mul(this.rotation2);
                return localPoint.z >= low.z && localPoint.z <= high.z && localPoint.y >= low.y && localPoint.y <= high.y &&
                        VectorUtils.isEqualWithin(localPoint.x, low.x, 1e-2f);
            case FACE_X_NEG:
                low = vertexXnYnZn.cpy().sub(this.centroid).mul(this.rotation2);
                high = vertexXnYpZp.cpy().sub(this.centroid).mul(this.rotation2);
                return localPoint.z >= low.z && localPoint.z <= high.z && localPoint.y >= low.y && localPoint.y <= high.y &&
                        VectorUtils.isEqualWithin(localPoint.x, low.x, 1e-2f);
            case FACE_Y_POS:
                low = vertexXnYpZn.cpy().sub(this.centroid).mul(this.rotation2);
                high = vertexXpYpZp.cpy().sub(this.centroid).mul(this.rotation2);
                return localPoint.z >= low.z && localPoint.z <= high.z && localPoint.x >= low.x && localPoint.x <= high.x &&
                        VectorUtils.isEqualWithin(localPoint.y, low.y, 1e-2f);
            case FACE_Y_NEG:
                low = vertexXnYnZn.cpy().sub(this.centroid).mul(this.rotation2);
                high = vertexXpYnZp.cpy().sub(this.centroid).mul(this.rotation2);
                return localPoint.z >= low.z && localPoint.z <= high.z && localPoint.x >= low.x && localPoint.x <= high.x &&
                        VectorUtils.isEqualWithin(localPoint.y, low.y, 1e-2f);
            case FACE_Z_POS:
                low = vertexXnYnZp.cpy().sub(this.centroid).mul(this.rotation2);
                high = vertexXpYpZp.cpy().sub(this.centroid).mul(this.rotation2);
                return localPoint.x >= low.x && localPoint.x <= high.x && localPoint.y >= low.y && localPoint.y <= high.y &&
                        VectorUtils.isEqualWithin(localPoint.z, low.z, 1e-2f);
            case FACE_Z_NEG:
                low = vertexXnYnZn.cpy().sub(this.centroid).mul(this.rotation2);
                high = vertexXpYpZn.cpy().sub(this.centroid).mul(this.rotation2);
                return localPoint.x >= low.x && localPoint.x <= high.x && localPoint.y >= low.y && localPoint.y <= high.y &&
                        VectorUtils.isEqualWithin(localPoint.z, low.z, 1e-2f);
            default:
                return false;
        }
    }

    /**
     * Each case passes the given corner with its two neighbours on that face, and pickVertex
     * chooses between the neighbours using relativePoint; a corner not exactly equal to one of the
     * face's four corner fields, or FACE_ERROR, gives null.
     */
    public Vector3 getAdjacentVertex(Vector3 corner, Face face, Vector3 relativePoint) {
        switch (face) {
            case FACE_X_POS:
                if (corner.equals(vertexXpYnZn)) return pickVertex(vertexXpYnZn, vertexXpYpZn, vertexXpYnZp, relativePoint);
                if (corner.equals(vertexXpYnZp)) return pickVertex(vertexXpYnZp, vertexXpYpZp, vertexXpYnZn, relativePoint);
                if (corner.equals(vertexXpYpZp)) return pickVertex(vertexXpYpZp, vertexXpYpZn, vertexXpYnZp, relativePoint);
                if (corner.equals(vertexXpYpZn)) return pickVertex(vertexXpYpZn, vertexXpYpZp, vertexXpYnZn, relativePoint);
                break;
            case FACE_X_NEG:
                if (corner.equals(vertexXnYnZn)) return pickVertex(vertexXnYnZn, vertexXnYnZp, vertexXnYpZn, relativePoint);
                if (corner.equals(vertexXnYnZp)) return pickVertex(vertexXnYnZp, vertexXnYpZp, vertexXnYnZn, relativePoint);
                if (corner.equals(vertexXnYpZp)) return pickVertex(vertexXnYpZp, vertexXnYnZp, vertexXnYpZn, relativePoint);
                if (corner.equals(vertexXnYpZn)) return pickVertex(vertexXnYpZn, vertexXnYnZn, vertexXnYpZp, relativePoint);
                break;
            case FACE_Y_POS:
                if (corner.equals(vertexXnYpZn)) return pickVertex(vertexXnYpZn, vertexXnYpZp, vertexXpYpZn, relativePoint);
                if (corner.equals(vertexXnYpZp)) return pickVertex(vertexXnYpZp, vertexXnYpZn, vertexXpYpZp, relativePoint);
                if (corner.equals(vertexXpYpZp)) return pickVertex(vertexXpYpZp, vertexXnYpZp, vertexXpYpZn, relativePoint);
                if (corner.equals(vertexXpYpZn)) return pickVertex(vertexXpYpZn, vertexXnYpZn, vertexXpYpZp, relativePoint);
                break;
            case FACE_Y_NEG:
                if (corner.equals(vertexXnYnZn)) return pickVertex(vertexXnYnZn, vertexXnYnZp, vertexXpYnZn, relativePoint);
                if (corner.equals(vertexXnYnZp)) return pickVertex(vertexXnYnZp, vertexXpYnZp, vertexXnYnZn, relativePoint);
                if (corner.equals(vertexXpYnZp)) return pickVertex(vertexXpYnZp, vertexXnYnZp, vertexXpYnZn, relativePoint);
                if (corner.equals(vertexXpYnZn)) return pickVertex(vertexXpYnZn, vertexXnYnZn, vertexXpYnZp, relativePoint);
                break;
            case FACE_Z_POS:
                if (corner.equals(vertexXnYnZp)) return pickVertex(vertexXnYnZp, vertexXnYpZp, vertexXpYnZp, relativePoint);
                if (corner.equals(vertexXpYnZp)) return pickVertex(vertexXpYnZp, vertexXnYnZp, vertexXpYpZp, relativePoint);
                if (corner.equals(vertexXpYpZp)) return pickVertex(vertexXpYpZp, vertexXpYnZp, vertexXnYpZp, relativePoint);
                if (corner.equals(vertexXnYpZp)) return pickVertex(vertexXnYpZp, vertexXnYnZp, vertexXpYpZp, relativePoint);
                break;
            case FACE_Z_NEG:
                if (corner.equals(vertexXnYnZn)) return pickVertex(vertexXnYnZn, vertexXpYnZn, vertexXnYpZn, relativePoint);
                if (corner.equals(vertexXpYnZn)) return pickVertex(vertexXpYnZn, vertexXpYpZn, vertexXnYnZn, relativePoint);
                if (corner.equals(vertexXpYpZn)) return pickVertex(vertexXpYpZn, vertexXpYnZn, vertexXnYpZn, relativePoint);
                if (corner.equals(vertexXnYpZn)) return pickVertex(vertexXnYpZn, vertexXnYnZn, vertexXpYpZn, relativePoint);
                break;
            case FACE_ERROR:
                return null;
            default:
                break;
        }
        return null;
    }

    /**
     * For each local axis picks one of its four edges: among those whose projected endpoints both
     * fall inside VectorUtils.screenRect, the one with the lowest world y on either endpoint, ties
     * within 1e-2 going to the smaller projected z. Slot i receives the pick for group i, and a
     * group with no edge on screen leaves its slot as it was; the picks are this box's own Edge
     * objects.
     */
    public void fitEdges(List<Edge> projectedEdges, PerspectiveCamera perspectiveCamera) {

        // make sure there is a slot for each of the three edge groups
        while (projectedEdges.size() < 3) projectedEdges.add(null);

        for (int i = 0; i < 3; i++) {
            float leastScreenCoordinateZ = Float.MAX_VALUE;
            float leastScreenCoordinateX = Float.MAX_VALUE;

            // find the edge with the lowest y within this group of four edges
            int end = i * 4;
            // Edges 4i to 4i+3 form one direction group, following the order of the edges list.
            int start = end;
            for (; start < end + 4; start++) {
                Edge projectedEdge = edges.get(start);
                // Endpoints are copied because project overwrites the vector it is given.
                Vector3 first = perspectiveCamera.project(projectedEdge.first.cpy());
                Vector3 second = perspectiveCamera.project(projectedEdge.second.cpy());

                if (VectorUtils.screenRect.contains(first.x, first.y) &&
                        VectorUtils.screenRect.contains(second.x, second.y)) {

                    // edge is within screen area
                    float currLeastZ = Math.min(first.z, second.z);
                    // Ranks by the world y of the stored endpoints, while the tie-break uses
                    // projected depth.
                    float leastCoordinateX = Math.min(projectedEdge.first.y, projectedEdge.second.y);

                    if ((leastCoordinateX < leastScreenCoordinateX) ||
                            ((VectorUtils.isEqualWithin(leastCoordinateX, leastScreenCoordinateX, 1e-2f)) &&
                                    (currLeastZ < leastScreenCoordinateZ))) {
                        leastScreenCoordinateZ = currLeastZ;
                        leastScreenCoordinateX = leastCoordinateX;
                        projectedEdges.set(i, projectedEdge);
                    }
                }
            }
        }
    }

    /**
     * The same fit into the engine's array of segments.
     */
    public void fitEdges(com.badlogic.gdx.utils.Array<Edge> projectedEdges, PerspectiveCamera perspectiveCamera) {
        // Round-trips through a list so the List version does the work; the array ends with at
        // least three entries, where padding slots can stay null.
        List<Edge> fitted = new ArrayList<>();
        for (Edge edge : projectedEdges) fitted.add(edge);
        fitEdges(fitted, perspectiveCamera);
        projectedEdges.clear();
        for (Edge edge : fitted) projectedEdges.add(edge);
    }

    /**
     * Works on copies, so neither argument is changed.
     */
    public final Vector3 midpoint(Vector3 vector3, Vector3 vector31) {
        return vector3.cpy().add(vector31.cpy()).scl(0.5f);
    }

    /**
     * Entry i*3+j is the dot product of new axis i with original axis j; libGDX
     * Matrix3.set(float[]) reads the array column by column, so column i holds new axis i and the
     * transpose makes those axes the rows. With world X, Y and Z as the original axes, the result
     * maps a world vector onto the new axes, and new axes equal to the originals give the
     * identity.
     */
    public final Matrix3 computeRotation(ArrayList<Vector3> origAxis, ArrayList<Vector3> newAxis) {
        Matrix3 rotationMatrix = new Matrix3();

        float[] evaluatedMatrix = new float[9];
        for (int i = 0; i < 3; i++) {
            Vector3 tempNewAxis = newAxis.get(i);
            for (int j = 0; j < 3; j++)
                evaluatedMatrix[i * 3 + j] = tempNewAxis.dot(origAxis.get(j));
        }

        rotationMatrix.set(evaluatedMatrix);
        rotationMatrix.transpose();
        return rotationMatrix;
    }

    /**
     * Sets size to the given size plus both growths per axis, not to the old size plus them, and
     * shifts the centroid by half the positive growth along each axis and back by half the
     * negative growth. Example: size.x 2, pos.x 1 and neg.x 0 give size.x 3 and move the centroid
     * 0.5 along axisX; the axes are unchanged, so rotation2 stays valid for updateCorners.
     */
    public void setFromExtents(Vector3 size, Vector3 pos, Vector3 neg) {
        this.size.set(size.x + neg.x + pos.x, size.y + neg.y + pos.y, size.z + neg.z + pos.z);
        this.centroid.add(this.axisX.cpy().scl(pos.x / 2.0f)).add(this.axisY.cpy().scl(pos.y / 2.0f))
                .add(this.axisZ.cpy().scl(pos.z / 2.0f));
        this.centroid.add(this.axisX.cpy().scl(-1).scl(neg.x / 2.0f)).add(this.axisY.cpy().scl(-1).scl(neg.y / 2.0f))
                .add(this.axisZ.cpy().scl(-1).scl(neg.z / 2.0f));
        this.updateCorners();
    }

    /**
     * Rotation is about the offset pivot. The axes are set absolutely from the quaternion applied
     * to world X, Y and Z, so repeated calls do not accumulate; rotateBy and rotateAround do
     * accumulate.
     */
    @Override
    public void rotate(Quaternion localValue) {

        // rotate the center around the offset
        Vector3 offsetToCenter = this.centroid.cpy().sub(this.offset);
        // Parks the centroid on the pivot, while offsetToCenter keeps the old centre relative to
        // it.
        this.centroid.sub(offsetToCenter);

        // obtain the new axes
        this.axisX.set(Vector3.X.cpy().mul(localValue));
        this.axisY.set(Vector3.Y.cpy().mul(localValue));
        this.axisZ.set(Vector3.Z.cpy().mul(localValue));

        VectorUtils.roundToPrecision(this.axisX, 1000);
        VectorUtils.roundToPrecision(this.axisY, 1000);
        VectorUtils.roundToPrecision(this.axisZ, 1000);
        // Vector3.mul changes offsetToCenter in place, taking it into the box space of the old
        // rotation2, so this has to run before rotation2 is rebuilt from the new axes.
        VectorUtils.roundToPrecision(offsetToCenter.mul(this.rotation2), 1000);

        // recompute rotation matrix
        this.rotation2 = this.computeRotation(new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)),
                new ArrayList<>(Arrays.asList(this.axisX, this.axisY, this.axisZ)));
        this.updateCorners();

        // The quaternion then turns the box-space offset, and the result is added to centroid and
        // corners together because updateCorners ran with the centroid at the pivot.
        VectorUtils.roundToPrecision(offsetToCenter.mul(localValue), 1000);

        // readjust the centroid
        this.centroid.add(offsetToCenter);
        this.shiftCorners(offsetToCenter);
    }

    /**
     * Turns the box about the offset pivot by the quaternion on top of its current axes, so
     * repeated calls accumulate. Example: world axes and two quarter turns about Z leave axisX at
     * about (-1,0,0).
     */
    public OrientedBoundingBox rotateBy(Quaternion localValue) {
        // rotate the center around the offset
        Vector3 offsetToCenter = this.centroid.cpy().sub(this.offset);
        // Parks the centroid on the pivot so updateCorners builds the turned box there; the turned
        // offsetToCenter is added back afterwards.
        this.centroid.sub(offsetToCenter);

        // obtain the new axes
        this.axisX.mul(localValue);
        this.axisY.mul(localValue);
        this.axisZ.mul(localValue);

        // recompute rotation matrix
        this.rotation2 = this.computeRotation(new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)),
                new ArrayList<>(Arrays.asList(this.axisX, this.axisY, this.axisZ)));
        this.updateCorners();

        offsetToCenter.mul(localValue);

        // readjust the centroid
        this.centroid.add(offsetToCenter);
        this.shiftCorners(offsetToCenter);
        return this;
    }

    /**
     * Places the pivot by the full transform and turns the axes and the centre offset by the
     * transform without its translation. The axes are renormalized and size is untouched, so a
     * scale in the transform changes the centre's distance from the pivot but not the extents; the
     * offset field keeps its old value.
     */
    public OrientedBoundingBox transformBy(Matrix4 transform) {

        // rotate the center around the offset
        Vector3 offsetToCenter = this.centroid.cpy().sub(this.offset);
        this.centroid.sub(offsetToCenter);
        // The centroid equals the offset here, so this maps the pivot through the whole transform,
        // translation included.
        this.centroid.mul(transform);

        // obtain the new axes
        Matrix4 rotationMatrix = transform.cpy().setTranslation(0, 0, 0);
        this.axisX.mul(rotationMatrix).nor();
        this.axisY.mul(rotationMatrix).nor();
        this.axisZ.mul(rotationMatrix).nor();

        // recompute rotation matrix
        this.rotation2 = this.computeRotation(new ArrayList<>(Arrays.asList(Vector3.X, Vector3.Y, Vector3.Z)),
                new ArrayList<>(Arrays.asList(this.axisX, this.axisY, this.axisZ)));
        this.updateCorners();

        offsetToCenter.mul(rotationMatrix);

        // readjust the centroid
        this.centroid.add(offsetToCenter);
        this.shiftCorners(offsetToCenter);
        return this;
    }

    /**
     * Whether every corner of the other box lies inside this one.
     */
    public boolean contains(OrientedBoundingBox other) {
        for (Vector3 corner : other.getCorners()) {
            // The first corner of the other box found outside this one ends the check.
            if (!this.contains(corner)) return false;
        }
        return true;
    }

    public boolean intersects(OrientedBoundingBox obb2) {
        // Passes a fresh zero vector, which intersectsWith uses as its starting result.
        return this.intersectsWith(obb2, new Vector3());
    }

    /**
     * Tests only obb2's corners against this box's three axes. For each corner an axis counts when
     * exactly one of the two VectorUtils bound checks against the half extents passes with
     * tolerance 0.1, and the smallest resulting gap with its axis is kept. Returns true only if
     * collisionPoint ends as the zero vector, so a non-zero starting value takes part in the
     * comparisons and can make the result false.
     */
    public boolean intersectsWith(OrientedBoundingBox obb2, Vector3 collisionPoint) {

        float[] minExtents = new float[]{-0.5f * this.size.x, -0.5f * this.size.y, -0.5f * this.size.z};
        float[] maxExtents = new float[]{0.5f * this.size.x, 0.5f * this.size.y, 0.5f * this.size.z};
        Vector3[] localAxes = new Vector3[]{this.axisX, this.axisY, this.axisZ};
        Vector3 bestPlane = new Vector3();

        // Iterate over obb2's vertices
        for (Vector3 vertex : obb2.getCorners()) {
            bestPlane.set(0, 0, 0);
            float bestGap = Float.MAX_VALUE;

            // Calculate distance from centroid to vertex for each axis
            float[] distances = new float[]{
                    vertex.dot(this.axisX) - this.centroid.dot(this.axisX),
                    vertex.dot(this.axisY) - this.centroid.dot(this.axisY),
                    vertex.dot(this.axisZ) - this.centroid.dot(this.axisZ)
            };

            // Check for intersection gap on each axis
            for (int i = 0; i < 3; i++) {
                // Calculate distance from the vertex to the min and max extents on each axis
                boolean gapOnLeft = VectorUtils.isWithinLowerBound(distances[i], minExtents[i], 1e-1f);
                boolean gapOnRight = VectorUtils.isWithinUpperBound(distances[i], maxExtents[i], 1e-1f);

                if (gapOnLeft != gapOnRight) {
                    // Calculate intersection gap
                    float intersectionSize = (gapOnLeft) ?
                            maxExtents[i] - distances[i] : minExtents[i] - distances[i];

                    if (bestGap > intersectionSize) {
                        bestGap = intersectionSize;
                        bestPlane.set(localAxes[i]);
                    }
                }
            }

            // collisionPoint receives axis times gap when it is still zero or when the new gap is
            // larger in size than its current component along that axis; bestGap stays MAX_VALUE
            // when no axis counted, which the second test excludes.
            if ((collisionPoint.isZero() && !bestPlane.isZero()) ||
                    (!(bestGap == Float.MAX_VALUE) && Math.abs(bestGap) > Math.abs(collisionPoint.dot(bestPlane))))
                collisionPoint.set(bestPlane).scl(bestGap);
        }

        // returns true if collisionPoint is still equal to 0, else false
        return collisionPoint.isZero();
    }

    /**
     * Returns whether the ray meets the box and, when collisionPointOut is given, the world-space
     * hit point. A ray starting inside is tested against the six face planes; a ray starting
     * outside is slab-tested in box space, where the nearest entry face wins.
     */
    public boolean intersectRay(Ray ray, Vector3 collisionPointOut) {

        boolean outbound;

        // if there is no volume, this method returns false
        if (!hasVolume()) return false;

        // Local-to-world matrix, used at the end to bring the hit point back to world space.
        Matrix3 rotationMatrixInverse = new Matrix3(this.rotation2).transpose();

        // Calculate ray start's offset from the bounds origin
        Vector3 dirLen = ray.origin.cpy().sub(this.centroid).mul(this.rotation2);
        Vector3 dir = ray.direction.cpy().mul(this.rotation2);

        if (this.contains(ray.origin)) {
            // Without an output vector a local one holds the plane hits, so the caller still gets
            // the boolean.
            if (collisionPointOut == null) collisionPointOut = new Vector3();

            outbound = false;
            
            // Faces are tried in enum order and the first plane hit that lies in the box is
            // returned; FACE_ERROR gets a default Plane.
            for (Face facePlane : Face.values()) {
                Plane plane;
                switch (facePlane) {
                    case FACE_Z_POS:
                        Vector3 normal = this.axisZ.cpy();
                        // Each plane has the outward face normal and passes through a corner on
                        // that face.
                        plane = new Plane(normal, vertexXpYpZp);
                        break;
                    case FACE_Z_NEG:
                        normal = this.axisZ.cpy().scl(-1);
                        plane = new Plane(normal, vertexXnYnZn);
                        break;
                    case FACE_X_POS:
                        normal = this.axisX.cpy();
                        plane = new Plane(normal, vertexXpYpZp);
                        break;
                    case FACE_X_NEG:
                        normal = this.axisX.cpy().scl(-1);
                        plane = new Plane(normal, vertexXnYnZn);
                        break;
                    case FACE_Y_POS:
                        normal = this.axisY.cpy();
                        plane = new Plane(normal, vertexXpYpZp);
                        break;
                    case FACE_Y_NEG:
                        normal = this.axisY.cpy().scl(-1);
                        plane = new Plane(normal, vertexXnYnZn);
                        break;
                    default:
                        plane = new Plane();
                }

                // A plane hit that falls outside the box fails contains and does not end the loop.
                if (Intersector.intersectRayPlane(ray, plane, collisionPointOut)) {
                    if (contains(collisionPointOut)) outbound = true;
                } else outbound = false;

                // the hit point is already in world coordinates
                if (outbound) return outbound;
            }
            
        } else {
            // Corners in box space; their component-wise minimum and maximum give the box as an
            // axis-aligned box around the origin.
            Vector3 nrmlVertexXnYnZn = vertexXnYnZn.cpy().sub(centroid).mul(this.rotation2);
            Vector3 nrmlVertexXnYnZp = vertexXnYnZp.cpy().sub(centroid).mul(this.rotation2);
            Vector3 nrmlVertexXnYpZp = vertexXnYpZp.cpy().sub(centroid).mul(this.rotation2);
            Vector3 nrmlVertexXnYpZn = vertexXnYpZn.cpy().sub(centroid).mul(this.rotation2);
            Vector3 nrmlVertexXpYnZn = vertexXpYnZn.cpy().sub(centroid).mul(this.rotation2);
            Vector3 nrmlVertexXpYnZp = vertexXpYnZp.cpy().sub(centroid).mul(this.rotation2);
            Vector3 nrmlVertexXpYpZp = vertexXpYpZp.cpy().sub(centroid).mul(this.rotation2);
            Vector3 nrmlVertexXpYpZn = vertexXpYpZn.cpy().sub(centroid).mul(this.rotation2);

            // min and max reuse two of the corner vectors as storage, each overwritten with a new
            // component-wise result.
            Vector3 min = nrmlVertexXnYnZn;
            min.set(new Vector3(VectorUtils.minOf(min.x, nrmlVertexXnYnZp.x, nrmlVertexXnYpZp.x, nrmlVertexXnYpZn.x,
                                    nrmlVertexXpYnZn.x, nrmlVertexXpYnZp.x, nrmlVertexXpYpZp.x, nrmlVertexXpYpZn.x),
                        VectorUtils.minOf(min.y, nrmlVertexXnYnZp.y, nrmlVertexXnYpZp.y, nrmlVertexXnYpZn.y,
                                nrmlVertexXpYnZn.y, nrmlVertexXpYnZp.y, nrmlVertexXpYpZp.y, nrmlVertexXpYpZn.y),
                        VectorUtils.minOf(min.z, nrmlVertexXnYnZp.z, nrmlVertexXnYpZp.z, nrmlVertexXnYpZn.z,
                                nrmlVertexXpYnZn.z, nrmlVertexXpYnZp.z, nrmlVertexXpYpZp.z, nrmlVertexXpYpZn.z)));
            Vector3 max = nrmlVertexXpYpZp;
            max.set(new Vector3(VectorUtils.maxOf(min.x, nrmlVertexXnYnZp.x, nrmlVertexXnYpZp.x, nrmlVertexXnYpZn.x,
                                    nrmlVertexXpYnZn.x, nrmlVertexXpYnZp.x, nrmlVertexXpYpZp.x, nrmlVertexXpYpZn.x),
                        VectorUtils.maxOf(min.y, nrmlVertexXnYnZp.y, nrmlVertexXnYpZp.y, nrmlVertexXnYpZn.y,
                                nrmlVertexXpYnZn.y, nrmlVertexXpYnZp.y, nrmlVertexXpYpZp.y, nrmlVertexXpYpZn.y),
                        VectorUtils.maxOf(min.z, nrmlVertexXnYnZp.z, nrmlVertexXnYpZp.z, nrmlVertexXnYpZn.z,
                                nrmlVertexXpYnZn.z, nrmlVertexXpYnZp.z, nrmlVertexXpYpZp.z, nrmlVertexXpYpZn.z)));
            outbound = false;
            // lowest holds the smallest ray parameter t among face hits so far, and outbound
            // records whether any exists.
            float lowest = 0f;

            // The min.x face is tested only when the origin is on or below it and the ray heads
            // toward +x. Example: world axes, size (2,2,2) at the origin, origin (-5,0,0) and
            // direction (1,0,0) give t = (-1 - -5) / 1 = 4 and hit (-1,0,0).
            if ((dirLen.x <= min.x) && (dir.x > 0.0f)) {
                float t = (min.x - dirLen.x) / dir.x;
                if (t >= 0.0f) {
                    // VectorUtils.scratch is reused as the hit buffer, so after the method it
                    // holds the last face tested, not the chosen hit.
                    Vector3 hit = VectorUtils.scratch.set(dir).scl(t).add(dirLen);
                    float y = hit.y;
                    float z = hit.z;
                    if ((y >= min.y) && (y <= max.y) && (z >= min.z) && (z <= max.z)) {
                        lowest = t;
                        outbound = true;
                    }
                }
            }

            // The remaining five faces follow the same pattern and replace the result only when
            // their t is smaller.
            if ((dirLen.x >= max.x) && (dir.x < 0.0f)) {
                float t = (max.x - dirLen.x) / dir.x;
                if (t >= 0.0f) {
                    Vector3 hit = VectorUtils.scratch.set(dir).scl(t).add(dirLen);
                    float y = hit.y;
                    float z = hit.z;
                    if ((y >= min.y) && (y <= max.y) && (z >= min.z) && (z <= max.z)) {
                        if (!outbound || t < lowest) {
                            lowest = t;
                            outbound = true;
                        }
                    }
                }
            }

            if ((dirLen.y <= min.y) && (dir.y > 0.0f)) {
                float t = (min.y - dirLen.y) / dir.y;
                if (t >= 0.0f) {
                    Vector3 hit = VectorUtils.scratch.set(dir).scl(t).add(dirLen);
                    float x = hit.x;
                    float z = hit.z;
                    if ((x >= min.x) && (x <= max.x) && (z >= min.z) && (z <= max.z)) {
                        if (!outbound || t < lowest) {
                            lowest = t;
                            outbound = true;
                        }
                    }
                }
            }

            if ((dirLen.y >= max.y) && (dir.y < 0.0f)) {
                float t = (max.y - dirLen.y) / dir.y;
                if (t >= 0.0f) {
                    Vector3 hit = VectorUtils.scratch.set(dir).scl(t).add(dirLen);
                    float x = hit.x;
                    float z = hit.z;
                    if ((x >= min.x) && (x <= max.x) && (z >= min.z) && (z <= max.z)) {
                        if (!outbound || t < lowest) {
                            lowest = t;
                            outbound = true;
                        }
                    }
                }
            }

            if ((dirLen.z <= min.z) && (dir.z > 0.0f)) {
                float t = (min.z - dirLen.z) / dir.z;
                if (t >= 0) {
                    Vector3 hit = VectorUtils.scratch.set(dir).scl(t).add(dirLen);
                    float x = hit.x;
                    float y = hit.y;
                    if ((x >= min.x) && (x <= max.x) && (y >= min.y) && (y <= max.y)) {
                        if (!outbound || t < lowest) {
                            lowest = t;
                            outbound = true;
                        }
                    }
                }
            }

            if ((dirLen.z >= max.z) && (dir.z < 0.0f)) {
                float t = (max.z - dirLen.z) / dir.z;
                if (t >= 0.0f) {
                    Vector3 hit = VectorUtils.scratch.set(dir).scl(t).add(dirLen);
                    float x = hit.x;
                    float y = hit.y;
                    if ((x >= min.x) && (x <= max.x) && (y >= min.y) && (y <= max.y)) {
                        if (!outbound || t < lowest) {
                            lowest = t;
                            outbound = true;
                        }
                    }
                }
            }

            // The clamp pulls the box-space hit onto the bounds where float error leaves it
            // slightly outside.
            if (outbound && collisionPointOut != null) {
                collisionPointOut.set(dir).scl(lowest).add(dirLen);
                if (collisionPointOut.x < min.x) collisionPointOut.x = min.x;
                else if (collisionPointOut.x > max.x) collisionPointOut.x = max.x;

                if (collisionPointOut.y < min.y) collisionPointOut.y = min.y;
                else if (collisionPointOut.y > max.y) collisionPointOut.y = max.y;

                if (collisionPointOut.z < min.z) collisionPointOut.z = min.z;
                else if (collisionPointOut.z > max.z) collisionPointOut.z = max.z;
            }
        }

        // Only the outside branch gets here with outbound true, since the inside branch returns at
        // its first hit; its box-space point is mapped to world space.
        if (outbound && collisionPointOut != null) collisionPointOut.mul(rotationMatrixInverse).add(this.centroid);
        return outbound;
    }

    /**
     * Declaration order drives the plane loop in intersectRay; FACE_ERROR is what getFace and
     * findFace return when no face matches, and getAdjacentVertex gives null for it.
     */
    public enum Face {

        FACE_X_POS, FACE_X_NEG, FACE_Y_POS, FACE_Y_NEG, FACE_Z_POS, FACE_Z_NEG, FACE_ERROR
    }
}
