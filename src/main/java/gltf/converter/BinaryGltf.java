/*
 * Splits a .glb byte buffer into its JSON text and its binary chunk. It then hands both to
 * GltfParser, which fills a new Model2 named after the key. BinaryModelConverter and
 * BinarySceneConverter both call parse, so the container format is read in one place.
 */
package gltf.converter;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import app.model.data.DataContent;
import app.model.io.material.MaterialParser;
import app.model.parser.GltfParser;
import scene.MaterialSource;
import scene.model.Model2;

/**
 * Reads a binary glTF file (.glb): a 12 byte header ("glTF" magic, version, length), then a JSON
 * chunk and an optional BIN chunk, each with its length and type. The JSON is parsed by
 * {@link GltfParser}, the BIN chunk being the buffer that has no uri.
 */
final class BinaryGltf {
  /**
   * These constants are compared against little-endian ints read from the file header and from
   * each chunk header.
   */
  private static final int MAGIC = 0x46546C67;
  private static final int CHUNK_JSON = 0x4E4F534A;
  private static final int CHUNK_BIN = 0x004E4942;

  private BinaryGltf() {
  }

  static Model2 parse(String key, ByteBuffer content, String basePath) {
    // A duplicate gives this method its own position, so reading never moves the caller's buffer.
    // The ByteOrder call makes every getInt read the little-endian fields.
    ByteBuffer input = content.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    // 20 bytes is the 12 byte header plus one 8 byte chunk header, the least that a file with any
    // chunk can have.
    if (input.remaining() < 20 || input.getInt() != MAGIC) {
      throw new GdxRuntimeException("Not a binary glTF file: " + key);
    }
    input.getInt(); // version
    // The declared total length is capped at the buffer limit. A header that claims more bytes
    // therefore bounds the chunk loop by the real data instead.
    int length = Math.min(input.getInt(), content.limit());
    String json = null;
    byte[] bin = null;
    // Each pass needs 8 bytes for a chunk's length and type. Only the first JSON chunk and the
    // first BIN chunk are kept; later ones are read and dropped.
    while (input.position() + 8 <= length) {
      int chunkLength = input.getInt();
      int chunkType = input.getInt();
      byte[] chunk = new byte[chunkLength];
      input.get(chunk);
      if (chunkType == CHUNK_JSON && json == null) {
        json = new String(chunk, StandardCharsets.UTF_8);
      } else if (chunkType == CHUNK_BIN && bin == null) {
        bin = chunk;
      }
    }
    if (json == null) {
      throw new GdxRuntimeException("No JSON chunk in binary glTF file: " + key);
    }
    JsonReader reader = new JsonReader();
    JsonValue root = reader.parse(json);
    DataContent<MaterialSource> data = new DataContent<>();
    data.basePath = basePath;
    // Stays null when the file has no BIN chunk.
    data.bytes = bin;
    Model2 model = new Model2(key);
    new GltfParser(new MaterialParser(), data, root).parseModel(model);
    return model;
  }
}
