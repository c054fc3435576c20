/*
 * Builds a box Model: the corners of a unit cube centred on the origin are scaled by width, height
 * and depth, shifted by the size vector, and joined into six quads through
 * MaterialUtils.addQuadWithUv. The quads go into a fresh MeshBuilder whose layout adds binormal,
 * tangent, one UV set and a three-float a_alignedNormal to position and normal. The finished mesh
 * becomes the only part of a model made on the shared ModelBuilder, returned as a ModelResource
 * named internal_BOX3D.
 */
package app.model.builder;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import app.command.MaterialUtils;
import app.model.loader.scene.ModelResource;
import scene.MaterialSource;
import scene.component.type.ShaderComponent;
import app.math.vector.vec3.Vector32;

public final class BoxBuilderImpl implements ShaderComponent {
    /**
     * Reused by every buildBox call, which runs begin and end on it; libGDX rejects a second begin
     * before end, so calls on one instance must not overlap.
     */
    public ModelBuilder modelBuilder;

    public BoxBuilderImpl() {
        this.modelBuilder = new ModelBuilder();
    }

    @Override
    public MaterialSource buildBox(final Vector32 size, final float width, final float height, final float depth, final Material material) {
        final MeshBuilder meshBuilder = new MeshBuilder();

        modelBuilder.begin();
        meshBuilder.begin(
            new VertexAttributes(
                VertexAttribute.Position(),
                VertexAttribute.Normal(),
                VertexAttribute.Binormal(),
                VertexAttribute.Tangent(),
                VertexAttribute.TexCoords(0),
                new VertexAttribute(
                    Usage.Generic,
                    3,
                    "a_alignedNormal"
                )
            ),
            GL20.GL_TRIANGLES
        );
        meshBuilder.part("box3D", GL20.GL_TRIANGLES);

        final Vector3 v00 = new Vector3();
        final Vector3 v01 = new Vector3();
        final Vector3 v10 = new Vector3();
        final Vector3 v11 = new Vector3();
        final Vector3 v20 = new Vector3();
        final Vector3 v21 = new Vector3();
        final Vector3 v30 = new Vector3();
        final Vector3 v31 = new Vector3();
        // Example: width 2, height 4, depth 6 and size (1, 0, 0) turn corner (-0.5, -0.5, -0.5)
        // into (-1, -2, -3) and then (0, -2, -3), so size acts as the box centre.
        final Matrix4 scaleMatrix = new Matrix4().setToScaling(width, height, depth);
        v00.set(-0.5f,  -0.5f,  -0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);
        v01.set(-0.5f, 0.5f,  -0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);
        v10.set(0.5f,   -0.5f,  -0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);
        v11.set(0.5f,  0.5f,  -0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);
        v20.set(-0.5f,  -0.5f,  0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);
        v21.set(-0.5f, 0.5f,  0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);
        v30.set(0.5f,   -0.5f,  0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);
        v31.set(0.5f,  0.5f,  0.5f).mul(scaleMatrix).add(size.x, size.y, size.z);

        // Each pair of opposite faces shares one normal, negated for the second face
        final Vector3 tmp1 = new Vector3();
        final Vector3 tmp2 = new Vector3();
        // Every chained call returns tmp1, so the three normals below are one object, overwritten
        // each time. Here the midpoints of v00–v11 and v20–v31 sit at z = -depth/2 and +depth/2
        // around the centre, so their difference normalises to (0, 0, -1) for a positive depth.
        final Vector3 alignedNormal = tmp1.set(v00).lerp(v11, 0.5f).sub(tmp2.set(v20).lerp(v31, 0.5f)).nor();
        MaterialUtils.addQuadWithUv(meshBuilder, v00, v01, v11, v10, alignedNormal);
        // scl(-1f) negates that same vector in place before the opposite face of the pair is
        // added.
        MaterialUtils.addQuadWithUv(meshBuilder, v21, v20, v30, v31, alignedNormal.scl(-1f));
        final Vector3 alignedNormal1 = tmp1.set(v00).lerp(v30, 0.5f).sub(tmp2.set(v01).lerp(v31, 0.5f)).nor();
        MaterialUtils.addQuadWithUv(meshBuilder, v20, v00, v10, v30, alignedNormal1);
        MaterialUtils.addQuadWithUv(meshBuilder, v01, v21, v31, v11, alignedNormal1.scl(-1f));
        final Vector3 alignedNormal2 = tmp1.set(v00).lerp(v21, 0.5f).sub(tmp2.set(v10).lerp(v31, 0.5f)).nor();
        MaterialUtils.addQuadWithUv(meshBuilder, v20, v21, v01, v00, alignedNormal2);
        MaterialUtils.addQuadWithUv(meshBuilder, v10, v11, v31, v30, alignedNormal2.scl(-1f));

        modelBuilder.part(
            "box3d",
            meshBuilder.end(),
            GL20.GL_TRIANGLES,
            material
        );

        return new ModelResource(modelBuilder.end(), "internal_BOX3D", false);
    }
}
