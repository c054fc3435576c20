/*
 * Checks that I3dbMaterialParser keeps the uv index of an extended texture entry, and that it
 * builds the texture path under the hash's base folder. The test writes one material as
 * DataOutputStream records and reads it back with loadMaterials, whose last argument is 2.
 */
package app.model.io.material;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import d.a.e.a.array.InnerArray;
import engine.loading.params.Hash;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.texture.TextureDescriptor2;

@RunWith(RobolectricTestRunner.class)
public class I3dbMaterialParserTest {

    @Test
    public void anExtendedTextureKeepsItsUvMapIndex() throws IOException {
        // The writes below must follow, field for field, the order the parser reads in; one extra
        // or missing field shifts every read after it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeUTF("oak");
        out.writeUTF("None");
        out.writeInt(1);
        out.writeUTF("diffuseTexture");
        out.writeByte(6);
        out.writeUTF("Wood.PNG");
        out.writeInt(1);
        out.writeFloat(0f);
        out.writeFloat(0f);
        out.writeFloat(1f);
        out.writeFloat(1f);
        out.writeInt(0);
        out.writeFloat(0f);
        out.writeFloat(0f);

        InnerArray<Material2> materials = (InnerArray<Material2>) new I3dbMaterialParser().loadMaterials(
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new Hash<>("models"), 2);

        TextureDescriptor2 texture = (TextureDescriptor2) materials.get(0).attributes.get(MaterialUsage.DIFFUSE_TEXTURE_USAGE).value;
        // The base "models" is joined to the file name in lower case, so "Wood.PNG" becomes
        // "models/wood.png".
        assertEquals("models/wood.png", texture.path);
        assertEquals(1, texture.uvIndex);
    }
}
