/*
 * Builds a libGDX Model by extruding a path of points along +Z by a given length. Side walls are
 * one quad per segment, each with a flat normal, a tangent frame and UVs spread along the path;
 * when closed is set, the x,y outline is first ear-clipped into front and back caps. A bounding
 * box grows with every vertex emitted. When a texture is held and requested, the box sizes an
 * extra flat, ring-shaped shadow part around the footprint at the chosen face. One MeshBuilder is
 * begun and ended in turn for each part inside a single ModelBuilder session.
 */
package app.model.extrude;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.ShortArray;

import app.render.scene.model.attribute.BlendingAttr;
import app.render.scene.model.attribute.ColorAttr;
import app.render.scene.model.attribute.TextureAttr;
import app.render.material.MappedMaterial;
import app.math.vector.vec3.Vector32;
import d.a.e.a.array.InnerArray;

public class ExtrusionModelBuilder {

    /**
     * Texture placed on the shadow ring; when it is null, buildExtrusionModel emits no shadow
     * part, whatever generateTexture says.
     */
    public Texture texture;

    public ExtrusionModelBuilder(Texture shadow_texture) {
        texture = shadow_texture;
    }

    /**
     * Selects whether the shadow ring lies on the bottom of the bounding box with a +Y normal, or
     * on its top with a -Y normal.
     */
    public enum ShadowFace {
        TOP, BOTTOM
    }

    /**
     * Points are read as an ordered path and a wall is built between each consecutive pair, so n
     * points give n-1 walls and no wall joins the last point to the first. The given material goes
     * on the extrusion part only. closed adds the caps, and generateTexture allows the shadow
     * part.
     */
    public Model buildExtrusionModel(InnerArray<Vector32> points, float extendLength, Material material, ShadowFace shadowFace, boolean closed, boolean generateTexture) {
        BoundingBox bb = new BoundingBox();
        // inf() puts the box in an empty state so the first ext() call sets its extent; if no
        // vertex is added it stays invalid and the shadow step is skipped.
        bb.inf();

        ModelBuilder modelBuilder = new ModelBuilder();
        MeshBuilder meshBuilder = new MeshBuilder();
        modelBuilder.begin();

        // Each extrusion vertex carries a position, normal, binormal, tangent and one UV set,
        // which is why every vertex() call below passes fourteen floats in that order.
        meshBuilder.begin(new VertexAttributes(
                        VertexAttribute.Position(),
                        VertexAttribute.Normal(),
                        VertexAttribute.Binormal(),
                        VertexAttribute.Tangent(),
                        VertexAttribute.TexCoords(0)),
                GL20.GL_TRIANGLES
        );
        meshBuilder.part("extrusion", GL20.GL_TRIANGLES);

        if (closed) {
            // go around the loop, filling in a coordinate array for the ear clip triangulator
            float[] coords = new float[points.size*2];
            int n = 0;
            for (int p=0; p < points.size; p++) {
                coords[n++] = points.get(p).x;
                coords[n++] = points.get(p).y;
            }
            // perform ear clipping on the x,y coordinates
            EarClippingTriangulator triangulator = new EarClippingTriangulator();
            // The triangulation sees only x and y; z stays on the vertices but plays no part in
            // choosing triangles, and each returned index refers to points.get(index).
            ShortArray triangleIndices = triangulator.computeTriangles(coords);

            // create the front face
            for (int p=0; p < points.size; p++) {
                // Front cap vertices are the first ones in the freshly begun part, so they take
                // indices 0 to points.size-1 and match the triangulator's indices directly; their
                // normal faces -Z.
                meshBuilder.vertex(
                        points.get(p).x, points.get(p).y, points.get(p).z,
                        0,0,-1,
                        1,0,0,
                        0,-1,0,
                        0,0);
                bb.ext(points.get(p).x, points.get(p).y, points.get(p).z);
            }
            // Each pass consumes three indices; the increment sits inside the get calls, which
            // Java evaluates left to right.
            for (int i=0; i < triangleIndices.size;) {
                meshBuilder.triangle(
                        triangleIndices.get(i++),
                        triangleIndices.get(i++),
                        triangleIndices.get(i++));
            }

            // create the back face, moved along z by the extrusion length
            for (int p=0; p < points.size; p++) {
                Vector32 xAxis = Vector32.UNIT_X;

                Vector32 yAxis = points.get(p).copy();
                Vector32 zAxis = Vector32.UNIT_Z.copy();
                zAxis.scaleSelf(extendLength);
                yAxis.add(zAxis);
                Vector32 pos = new Vector32(yAxis);

                meshBuilder.vertex(
                        pos.x, pos.y, pos.z,
                        0,0,1f,
                        -1f,0,0,
                        0,1f,0,
                        0,0);
                bb.ext(pos.x, pos.y, pos.z);
            }
            // Back cap triangles reuse the front triangulation, offset by points.size to reach the
            // back vertices. Each triple is reversed so the winding flips and the cap faces +Z,
            // matching its normal.
            for (int i=0; i < triangleIndices.size; i+=3) {
                meshBuilder.triangle(
                        (short) (points.size + triangleIndices.get(i + 2)),
                        (short) (points.size + triangleIndices.get(i + 1)),
                        (short) (points.size + triangleIndices.get(i)));
            }
        }

        // extend is the offset from each base point to its copy on the far side of the walls.
        Vector32 extend = Vector32.UNIT_Z.copy();
        extend.scaleSelf(extendLength);

        // Holds one entry per segment k: the cross of the direction p[k+1]-p[k] with the unit
        // extrusion axis, normalized, later used as that wall's vertex normal.
        InnerArray<Vector32> faceNormals = new InnerArray<Vector32>(16);
        for (int k = 0; k < points.size - 1; k++) {
            Vector32 v1 = points.get(k + 1).copy();
            Vector32 v2 = points.get(k).copy();
            v1.subtract(v2);
            v1.normalize();

            Vector32 k_v3 = new Vector32(extend);
            k_v3.normalize();
            v1.cross(k_v3);

            v1.normalize();

            faceNormals.add(v1);
        }

        // Path length summed over all segments; it spreads u across the walls and scales v.
        float totalLength = 0;
        for (int k = 1; k < points.size; k++) {
            totalLength += points.get(k-1).distance(points.get(k));
        }
        // v at the far edge is the extrusion length over the path length, which keeps texels
        // square when the texture spans the whole path: a path of 10 units extruded by 2 gives v
        // from 0 to 0.2.
        float tvFactor = extend.length() / totalLength;
        // u starts at 1 and drops by each segment's share of the path length, reaching 0 at the
        // last point; segments of 3 and 7 give u = 1, 0.7 and 0.
        float tuOffset = 1.0f;

        // Each segment gets four vertices of its own, shared with no neighbour, so each wall keeps
        // a flat normal and the corners between walls stay hard.
        for (int k = 0; k < points.size - 1; k++) {
            int prevIdx = k > 0 ? k - 1 : points.size - 2;
            Vector32 v1 = faceNormals.get(prevIdx).copy();
            Vector32 v2 = faceNormals.get(k);
            Vector32 v3 = (k < points.size - 2 ? faceNormals.get(k + 1) : faceNormals.get(0)).copy();
            Vector32 v4 = v2.copy();
            Vector32 v5 = new Vector32(v2);

            // These zero calls act on copies, so the stored face normals stay intact for later
            // segments.
            v1.zero();
            v3.zero();

            // The binormal for all four vertices is the unit vector from p[k+1] back to p[k], the
            // direction in which u grows.
            Vector32 extrudeLine = points.get(k).copy();
            extrudeLine.subtract(points.get(k + 1));
            extrudeLine.normalize();

            // The tangent is the wall normal crossed with the binormal; v4 and v5 hold the same
            // normal, so both tangents come out equal.
            Vector32 k_v4_copy = new Vector32(v4);
            k_v4_copy.cross(extrudeLine);
            k_v4_copy.normalize();

            Vector32 k_v5_copy = new Vector32(v5);
            k_v5_copy.cross(extrudeLine);
            k_v5_copy.normalize();

            float segmentLength = points.get(k).copy().distance(points.get(k + 1));

            float segmentFU = 0;
            Vector32 point0 = points.get(k).copy();
            // Vertex order is the base of p[k], p[k] shifted by extend, p[k+1] shifted, then the
            // base of p[k+1]; v is 0 on the base edge and tvFactor on the shifted edge.
            short index1 = meshBuilder.vertex(
                    point0.x, point0.y, point0.z,
                    v4.x, v4.y, v4.z,
                    extrudeLine.x, extrudeLine.y, extrudeLine.z,
                    k_v4_copy.x, k_v4_copy.y, k_v4_copy.z,
                    tuOffset,0);
            Vector32 point1 = points.get(k).copy();
            point1.add(extend);
            short index2 = meshBuilder.vertex(
                    point1.x, point1.y, point1.z,
                    v4.x, v4.y, v4.z,
                    extrudeLine.x, extrudeLine.y, extrudeLine.z,
                    k_v4_copy.x, k_v4_copy.y, k_v4_copy.z,
                    tuOffset, tvFactor);
            Vector32 point2 = points.get(k + 1).copy();
            point2.add(extend);
            short index3 = meshBuilder.vertex(
                    point2.x, point2.y, point2.z,
                    v5.x, v5.y, v5.z,
                    extrudeLine.x, extrudeLine.y, extrudeLine.z,
                    k_v5_copy.x, k_v5_copy.y, k_v5_copy.z,
                    (tuOffset - segmentLength/totalLength), tvFactor);
            // tuOffset is advanced between the third and fourth vertex, so both p[k+1] vertices
            // get the reduced u and the next segment starts from it.
            tuOffset -= segmentLength/totalLength;
            Vector32 point3 = points.get(k + 1).copy();
            short index4 = meshBuilder.vertex(
                    point3.x, point3.y, point3.z,
                    v5.x, v5.y, v5.z,
                    extrudeLine.x, extrudeLine.y, extrudeLine.z,
                    k_v5_copy.x, k_v5_copy.y, k_v5_copy.z,
                    tuOffset, segmentFU);
            // Listing the indices from the base of p[k+1] round to the base of p[k] sets the
            // winding of the two triangles that make up the wall.
            meshBuilder.rect(index4, index3, index2, index1);

            // Walls add both base and shifted points, so the box covers the full extrusion even
            // when closed is false.
            bb.ext(point0.x, point0.y, point0.z);
            bb.ext(point1.x, point1.y, point1.z);
            bb.ext(point2.x, point2.y, point2.z);
            bb.ext(point3.x, point3.y, point3.z);
        }

        // meshBuilder.end() finishes the extrusion mesh before the same builder is begun again for
        // the shadow part.
        modelBuilder.part("Extrusion", meshBuilder.end(), GL20.GL_TRIANGLES, material);

        // The shadow part needs a non-empty box, a texture and the caller's consent.
        if (bb.isValid() && texture != null && generateTexture) {
            // Shadow vertices carry only a position, normal and UV, so the VertexInfo flags below
            // mark exactly those three fields.
            meshBuilder.begin(new VertexAttributes(
                            VertexAttribute.Position(),
                            VertexAttribute.Normal(),
                            VertexAttribute.TexCoords(0)),
                    GL20.GL_TRIANGLES
            );
            meshBuilder.part("shadow_plane", GL20.GL_TRIANGLES);

            // y is the box height before any growth and serves as the radius of each widening
            // ext() call.
            float y = bb.getHeight();
            // Inner ring vertices get UV (1,0) and outer ring vertices get (0,0), so u fades
            // across the width of the ring.
            Vector2 v1 = new Vector2(1, 0);
            Vector2 v2 = new Vector2(0, 0);

            MeshPartBuilder.VertexInfo tl = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo tr = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo bl = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo br = new MeshPartBuilder.VertexInfo();
            br.hasUV = true; br.hasNormal = true; br.hasPosition = true;
            bl.hasUV = true; bl.hasNormal = true; bl.hasPosition = true;
            tr.hasUV = true; tr.hasNormal = true; tr.hasPosition = true;

            MeshPartBuilder.VertexInfo tl2 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo tr2 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo bl2 = new MeshPartBuilder.VertexInfo();
            MeshPartBuilder.VertexInfo br2 = new MeshPartBuilder.VertexInfo();
            tl.hasUV = true; tl.hasNormal = true; tl.hasPosition = true;
            tl2.hasUV = true; tl2.hasNormal = true; tl2.hasPosition = true;
            tr2.hasUV = true; tr2.hasNormal = true; tr2.hasPosition = true;
            bl2.hasUV = true; bl2.hasNormal = true; bl2.hasPosition = true;
            br2.hasUV = true; br2.hasNormal = true; br2.hasPosition = true;


            switch (shadowFace) {
                case BOTTOM:
                    // BOTTOM keeps the floor corners, then grows the box by a cube of half-size y
                    // around each top corner. Each corner is read from the box as already grown,
                    // so the widening compounds while min y stays fixed: a box spanning 0..2 in x
                    // and z with height 1 ends with its floor spanning -2..4.
                    Vector3 c000 = bb.getCorner000(new Vector3());
                    Vector3 c001 = bb.getCorner001(new Vector3());
                    Vector3 c100 = bb.getCorner100(new Vector3());
                    Vector3 c101 = bb.getCorner101(new Vector3());
                    bb.ext(bb.getCorner010(new Vector3()), y);
                    bb.ext(bb.getCorner011(new Vector3()), y);
                    bb.ext(bb.getCorner110(new Vector3()), y);
                    bb.ext(bb.getCorner111(new Vector3()), y);
                    // Floor corners of the grown box form the outer ring, at the same height as
                    // the inner one.
                    Vector3 c0102 = bb.getCorner000(new Vector3());
                    Vector3 c0112 = bb.getCorner001(new Vector3());
                    Vector3 c1002 = bb.getCorner100(new Vector3());
                    Vector3 c1012 = bb.getCorner101(new Vector3());
                    Vector3 bottomNormal = Vector3.Y.cpy();
                    tl.position.set(c000);  tl.normal.set(bottomNormal); tl.setUV(v1);
                    tr.position.set(c001);  tr.normal.set(bottomNormal); tr.setUV(v1);
                    br.position.set(c101);  br.normal.set(bottomNormal); br.setUV(v1);
                    bl.position.set(c100);  bl.normal.set(bottomNormal); bl.setUV(v1);

                    tl2.position.set(c0102);  tl2.normal.set(bottomNormal); tl2.setUV(v2);
                    tr2.position.set(c0112);  tr2.normal.set(bottomNormal); tr2.setUV(v2);
                    br2.position.set(c1012);  br2.normal.set(bottomNormal); br2.setUV(v2);
                    bl2.position.set(c1002);  bl2.normal.set(bottomNormal); bl2.setUV(v2);

                    // Four quads join each inner edge to the matching outer edge, giving a flat
                    // frame around the footprint with an opening over the floor itself.
                    meshBuilder.rect(tl2, tr2, tr, tl);
                    meshBuilder.rect(tr2, br2, br, tr);
                    meshBuilder.rect(br2, bl2, bl, br);
                    meshBuilder.rect(bl2, tl2, tl, bl);
                    break;
                case TOP:
                    // TOP mirrors BOTTOM: it keeps the roof corners and grows the box around the
                    // floor corners, so max y stays fixed and the outer ring is read from the
                    // grown roof.
                    c000 = bb.getCorner010(new Vector3());
                    c001 = bb.getCorner011(new Vector3());
                    c100 = bb.getCorner110(new Vector3());
                    c101 = bb.getCorner111(new Vector3());
                    bb.ext(bb.getCorner000(new Vector3()), y);
                    bb.ext(bb.getCorner001(new Vector3()), y);
                    bb.ext(bb.getCorner100(new Vector3()), y);
                    bb.ext(bb.getCorner101(new Vector3()), y);
                    c0102 = bb.getCorner010(new Vector3());
                    c0112 = bb.getCorner011(new Vector3());
                    c1002 = bb.getCorner110(new Vector3());
                    c1012 = bb.getCorner111(new Vector3());
                    Vector3 topNormal = Vector3.Y.cpy().scl(-1); // otherwise the normal would be the opposite
                    tl.position.set(c000);  tl.normal.set(topNormal); tl.setUV(v1);
                    tr.position.set(c001);  tr.normal.set(topNormal); tr.setUV(v1);
                    br.position.set(c101);  br.normal.set(topNormal); br.setUV(v1);
                    bl.position.set(c100);  bl.normal.set(topNormal); bl.setUV(v1);

                    tl2.position.set(c0102);  tl2.normal.set(topNormal); tl2.setUV(v2);
                    tr2.position.set(c0112);  tr2.normal.set(topNormal); tr2.setUV(v2);
                    br2.position.set(c1012);  br2.normal.set(topNormal); br2.setUV(v2);
                    bl2.position.set(c1002);  bl2.normal.set(topNormal); bl2.setUV(v2);

                    // These quads list inner corners before outer ones, the reverse of the BOTTOM
                    // order, which flips the winding to match the downward normal.
                    meshBuilder.rect(tl, tr, tr2, tl2);
                    meshBuilder.rect(tr, br, br2, tr2);
                    meshBuilder.rect(br, bl, bl2, br2);
                    meshBuilder.rect(bl, tl, tl2, bl2);
                    break;
            }

            Mesh mesh = meshBuilder.end();
            // In OpenGL, the blend factors GL_ZERO and GL_SRC_COLOR give the destination colour
            // times the fragment colour, so the ring multiplies what lies behind it by its
            // texture. In libGDX, DepthTestAttribute(false) turns off depth writes.
            Material shadow_material = new MappedMaterial("Material__Shadow",
                    new BlendingAttr(true, GL20.GL_ZERO, GL20.GL_SRC_COLOR, 1),
                    new DepthTestAttribute(false),
                    new ColorAttr(ColorAttribute.Diffuse, Color.WHITE),
                    new ColorAttr(ColorAttribute.Emissive, Color.WHITE),
                    new TextureAttr(TextureAttribute.Ambient, texture)
            );
            modelBuilder.part("shadow_plane", mesh, GL20.GL_TRIANGLES, shadow_material);
        }

        // construct the model from the model builder
        return modelBuilder.end();
    }

}
