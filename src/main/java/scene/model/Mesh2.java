/*
 * Holds a mesh as one flat float array of interleaved vertex data, a layout list saying how many
 * floats each attribute takes per vertex, and parts that index into that data. Each part carries
 * its own index array and primitive type. The toString methods rebuild the per-vertex stride from
 * the layout and print counts plus at most the first 50 values of each array.
 */
package scene.model;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;

public class Mesh2 {

    // Name of the MESH
    public String name;
    // Vertices attribute layout of the mesh
    public VertexAttribute2[] attributes;
    // Vertices data
    public float[] vertices;
    // Mesh Parts data
    public InnerArray<MeshPart2> parts;

    /**
     * One drawable subset of the mesh: its indices refer to vertices in the enclosing Mesh2's
     * vertex array.
     */
    public static class MeshPart2 {

        //Name of the mesh part.
        public String name;

        // Type of primitive to render
        public MeshPart2.PrimitiveType primitiveType;

        // Data of the mesh
        public int[] indices;

        public Vector22 meshMaterial;

        public enum PrimitiveType {POINT, LINE, LINE_STRIP, LINE_LOOP, TRIANGLE, TRIANGLE_STRIP, TRIANGLE_FAN}

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            str.append("    Name of the Mesh Part : ").append(this.name).append("\n");
            str.append("    Number of Indices managed : ").append(indices.length).append("\n");
            // Divides by three whatever primitiveType is, discarding any remainder: 7 indices
            // report 2 triangles.
            str.append("    Number of Triangles managed : ").append(indices.length / 3).append("\n");
            // Short arrays print every index cast to float, so 3 prints as "3.0"; arrays of 50 or
            // more print the first 50 as plain ints followed by "....".
            if(this.indices.length < 50) {
                str.append("Vertices : \n");
                for(int i : indices) str.append(((float)i)).append("::");
            } else {
                str.append("Vertices : \n");
                for(int i = 0; i < 50; ++i) str.append(indices[i]).append("::");
                str.append("....");
            }

            str.append("\n");
            return str.toString();
        }

    }

    @Override
    public String toString(){
        StringBuilder str = new StringBuilder();
        str.append("Content of the Mesh : ");
        str.append(name).append("\n");
        str.append("Attribute of the Mesh :").append("\n");
        // Stride is the sum of every attribute's component count, e.g. position 3 + normal 3 +
        // texCoord 2 = 8 floats per vertex.
        int stride = 0;
        for (VertexAttribute2 attribute : attributes) {
            stride += attribute.components;
            str.append(attribute.toString());
        }
        // Vertex count is vertices.length / stride, e.g. 800 floats at stride 8 give 100; an empty
        // attributes array leaves stride at 0 and this integer division throws
        // ArithmeticException.
        str.append("    Number of Vertices managed : ").append((this.vertices.length/stride)).append("\n");
        // Same cap as for part indices: under 50 floats print all, otherwise only the first 50
        // followed by "....".
        if(this.vertices.length < 50) {
            str.append("Vertices : \n");
            for(float f : vertices) str.append(f).append("::");
        } else {
            str.append("Vertices : \n");
            for(int i = 0; i < 50; ++i) str.append(vertices[i]).append("::");
            str.append("....");
        }

        str.append("\n");

        str.append("Mesh Parts : \n");
        for(MeshPart2 part : parts) {
            str.append(part.toString()).append("\n");
        }
        return str.toString();
    }
}
