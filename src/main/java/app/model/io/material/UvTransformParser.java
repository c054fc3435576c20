/*
 * Derives UV offset, scale and rotation for embedded texture descriptors, taking them either from
 * a 3x3 matrix or from a 4x4 "uvTransform" under a texture's "mapping" entry. parseUvTransform
 * builds the 3x3 matrix from rotate, scale and offset keys, in the same layout that parseNode
 * reads when it is given a matrix. No state is kept between calls.
 */
package app.model.io.material;

import math.matrix.Matrix32;
import math.matrix.Matrix42;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;
import scene.texture.EmbeddedTexture;
import app.model.parser.JsonModelParser;
import engine.loading.params.EmbeddedParseContext;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.utils.JsonValue;
import render.shader.texture.util.Closeables;

public abstract class UvTransformParser extends MaterialLoader {

    /**
     * Starts from offset (0,0), scale (1,1) and the given UV set. A non-null matrix takes
     * precedence over the texture's mapping; with neither, those defaults are returned.
     */
    public EmbeddedTexture parseNode(JsonValue texture, JsonValue node, Matrix32 matrix, int texCoord, EmbeddedParseContext context) {
        EmbeddedTexture embedded = new EmbeddedTexture();
        embedded.uvOffset = new Vector22();
        Float one = Float.valueOf(1.0f);
        embedded.uvScale = new Vector22(one, one);
        embedded.uvIndex = texCoord;
        if (matrix != null) {
            embedded.uvOffset.transform(matrix);
            Vector22 scale = embedded.uvScale;
            // Each scale is the length of one pair of matrix entries, which cancels the rotation.
            // With rotate 90 and scale (2,3) from parseUvTransform, (values[0], values[3]) is (0,
            // -2), giving 2, and (values[1], values[4]) is (3, 0), giving 3.
            scale.x = Float.valueOf((float) Math.sqrt((matrix.values[3] * matrix.values[3]) + matrix.values[0] * matrix.values[0]));
            scale.y = Float.valueOf((float) Math.sqrt((matrix.values[4] * matrix.values[4]) + matrix.values[1] * matrix.values[1]));
        } else if (texture.get("mapping") != null) {
            JsonValue m = texture.get("mapping").get("uvTransform");
            if (m != null) {
                // The translation of the 4x4 matrix becomes the UV offset and its per-axis scale
                // becomes the UV scale; the z components are dropped.
                Matrix42 m4 = JsonModelParser.readMatrix(m);
                float angle = 0.0f;
                Vector32 position = new Vector32(0.0f);
                m4.fillTranslation(position);
                embedded.uvOffset.x = position.x;
                embedded.uvOffset.y = position.y;
                position.set(m4.getScaleX(), m4.getScaleY(), m4.getScaleZ());
                embedded.uvScale.x = position.x;
                embedded.uvScale.y = position.y;
                Quaternion2 quatRotation = new Quaternion2();
                quatRotation.setFromMatrix(false, m4);
                Matrix32 mat = new Matrix32();
                Vector32 axis = Vector32.UNIT_Z;
                // rotation angle of the quaternion around the Z axis
                float cos = (quatRotation.x * axis.x) + (quatRotation.y * axis.y) + (quatRotation.z * axis.z);
                float dot = Quaternion.len2(axis.x * cos, axis.y * cos, axis.z * cos, quatRotation.w);
                // A rotation with no z and no w part has zero length, so angle stays 0.
                if (!MathUtils.isZero(dot)) {
                    float s = quatRotation.w;
                    // A negative z flips w, so a -90 degree turn, (0, 0, -0.7071, 0.7071), gives
                    // 2*acos(-0.7071), which is 270 degrees, the same rotation.
                    if (cos < 0.0f) {
                        s = -s;
                    }
                    float cosAngle = (float) (s / Math.sqrt(dot));
                    // Clamping keeps rounding errors from pushing acos outside [-1, 1], where it
                    // would return NaN.
                    if (cosAngle < -1.0f) {
                        cosAngle = -1.0f;
                    } else if (cosAngle > 1.0f) {
                        cosAngle = 1.0f;
                    }
                    angle = (float) (Math.acos(cosAngle) * 2.0d);
                }
                float angleDeg = angle * MathUtils.radiansToDegrees;
                float cosA = MathUtils.cosDeg(angleDeg);
                float sinA = MathUtils.sinDeg(angleDeg);
                // axis-angle rotation matrix
                mat.values[0] = ((1.0f - cosA) * axis.x * axis.x) + cosA;
                mat.values[1] = ((((1.0f - cosA) * axis.x) * axis.y) - (axis.z * sinA));
                mat.values[2] = ((((1.0f - cosA) * axis.z) * axis.x) + (axis.y * sinA));
                mat.values[3] = ((((1.0f - cosA) * axis.x) * axis.y) + (axis.z * sinA));
                mat.values[4] = ((((1.0f - cosA) * axis.y) * axis.y) + cosA);
                mat.values[5] = ((((1.0f - cosA) * axis.y) * axis.z) - (axis.x * sinA));
                mat.values[6] = ((((1.0f - cosA) * axis.z) * axis.x) - (axis.y * sinA));
                mat.values[7] = ((((1.0f - cosA) * axis.y) * axis.z) + (axis.x * sinA));
                mat.values[8] = ((((1.0f - cosA) * axis.z) * axis.z) + cosA);
                embedded.uvOffset.transform(mat);
            }
        }
        return embedded;
    }

    /**
     * Builds a 3x3 UV matrix from "rotate" (degrees), "scale" and "offset". Scale multiplies the
     * rotation entries of each axis column, so both rotation and scale are kept.
     */
    public Matrix32 parseUvTransform(JsonValue texture) {
        Matrix32 matrix = new Matrix32();
        // The rotate key defaults to 0 degrees and is converted to radians before taking cos and
        // sin.
        double dX = (double) (texture.getFloat("rotate", 0.0f) * MathUtils.degreesToRadians);
        float cosX = (float) Math.cos(dX);
        float sinX = (float) Math.sin(dX);
        // Entries 0 and 1 hold cos and sin, entries 3 and 4 hold -sin and cos, and entries 6 and 7
        // hold the translation. parseNode reads this layout.
        matrix.values[0] = cosX;
        matrix.values[1] = sinX;
        matrix.values[2] = 0.0f;
        matrix.values[3] = -sinX;
        matrix.values[4] = cosX;
        matrix.values[5] = 0.0f;
        matrix.values[6] = 0.0f;
        matrix.values[7] = 0.0f;
        matrix.values[8] = 1.0f;
        // A missing scale defaults to (1,1) and a missing offset to (0,0).
        Vector22 scale = JsonMaterialParser.parseVector2(texture.get("scale"), 1.0f, 1.0f);
        matrix.values[0] *= scale.x;
        matrix.values[3] *= scale.x;
        matrix.values[1] *= scale.y;
        matrix.values[4] *= scale.y;
        Vector22 offset = JsonMaterialParser.parseVector2(texture.get("offset"), 0.0f, 0.0f);
        // The offset is written after scaling, so it is stored as given; for example, an offset of
        // (0.5, 0.25) lands unchanged in entries 6 and 7.
        matrix.values[6] = offset.x;
        matrix.values[7] = offset.y;
        return matrix;
    }
}
