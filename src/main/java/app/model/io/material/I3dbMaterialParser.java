/*
 * Reads materials from a binary stream and returns them as an InnerArray of Material2 objects, one
 * per stored record, in file order. The stream starts with a material count, then each record
 * holds a UTF id, a shade-type name from version 3 on, a shading-setting string from version 2 on,
 * and an attribute count. Each attribute is keyed by a UTF name from version 2 on or by a long
 * type code in version 1, followed by a class byte that picks how its payload is read. The version
 * argument decides which of these fields exist, so the reads must stay in exactly this order.
 * Texture paths are resolved against the base path of the Hash parameters.
 */
package app.model.io.material;

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

import java.io.DataInputStream;
import java.io.IOException;

import d.a.e.a.array.InnerArray;
import asset.LabeledException;
import engine.loading.params.AssetParameters;
import engine.loading.params.Hash;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import app.render.attribute.ShadeTypeAttribute;
import scene.material2.MaterialUsage;
import scene.material2.Material2;
import scene.texture.TextureDescriptor2;
import scene.texture.Texture2;

public class I3dbMaterialParser extends MaterialLoader {
	
	@Override
	public InnerArray loadMaterials(Object inObject, AssetParameters iParams, int iVersion) {
		DataInputStream input = (DataInputStream) inObject;
		Hash params = (Hash) iParams;
		
		try {
			int matc = input.readInt();
			InnerArray list = new InnerArray(matc);
	
			for (int ias = 0; ias < matc; ias++) {
				String matid = input.readUTF();
				// From version 3 on, the record stores a shade-type name that is resolved through
				// ShadeTypeAttribute.fromName; older records get the DEFAULT shade type and skip
				// that read.
				Material2 mat = iVersion >= 3 ? new Material2(ShadeTypeAttribute.fromName(input.readUTF())) 
											  : new Material2(ShadeTypeAttribute.ShadeType.DEFAULT);
				mat.ids.add(matid);
				
				/* shadingSetting */
				if (iVersion >= 2) {
					String shadingSetting = input.readUTF();
					// A shading setting of "None" leaves mat.shading as the constructor set it;
					// any other text goes to parseAlphaMode from the base loader.
					if (shadingSetting.equals("None") == false)
						mat.shading = parseAlphaMode(shadingSetting);
				}
				
				int attc = input.readInt();
				for (int iatt = 0; iatt < attc; iatt++) {	
					// Exactly one of aName or aType gets a value: version 2 and later key
					// attributes by name, version 1 by a long type code. The -1 and null defaults
					// let every match below test both forms. A version below 1 throws only when a
					// material has at least one attribute.
					String aName = null;
					long aType = -1;
					if (iVersion >= 2) {
						aName = input.readUTF();
					} else if (iVersion >= 1) {
						aType = input.readLong();
					} else {
						throw new LabeledException(getClass().getName(), "unknown version " + iVersion + ".");
					}
					
					// The class byte picks the payload layout: 1 is a float, 2 is four color
					// floats, 3 is a short texture record, 4 is an int, 5 is a blending float, and
					// 6 or 7 is a long texture record.
					byte attclass = input.readByte();
					switch (attclass) {
						/* 0 */ case 0: throw new LabeledException("Material Parser I3DB", "unknown material attribute : attclass ="+ attclass);

					/* Float */  
						/* 1 */ case 1: {
							if (((aType >= 0) && (aType == FloatAttribute.Shininess)) || "shininess".equals(aName)) {
								mat.attributes.put(MaterialUsage.SHININESS_USAGE, new Material2.FloatAttribute2(input.readFloat()));
							} else throw new LabeledException("Material Parser I3DB", "unknown material float attribute");
						} break;
							
	
					/* TextureAttributes */
						/* 3 */ case 3: {
							// Path example: with basePath "models" and raw "Wood.PNG" this gives
							// "models/wood.png". With "models/" or an empty base, no extra slash
							// is added. With a null base, the raw path is only lowercased.
							String rawTexPath = input.readUTF();
							
							String texPath;
							if (params.basePath != null) {
								texPath = params.basePath +
										  ((params.basePath.isEmpty() || params.basePath.endsWith("/")) ? "" : "/" ) +
										  rawTexPath.toLowerCase();
							} else texPath = rawTexPath;
							
							TextureDescriptor2 desc = new TextureDescriptor2();
							desc.path = texPath.toLowerCase();
				
							/* uv map index, not stored for this attribute class */
							input.readInt();
							Vector22 uvTranslation = new Vector22(input.readFloat(), input.readFloat());
							Vector22 uvScale = new Vector22(input.readFloat(), input.readFloat());
							
							desc.uvTranslation = uvTranslation;
							desc.uvScale = uvScale;
							
							MaterialUsage usage = null;
							// An attribute named "none" matches no usage and leaves usage null, so
							// its payload is read and discarded without storing a texture.
							if (((aType >= 0) && (aType == TextureAttribute.Diffuse)) || "diffuseTexture".equals(aName))			{ usage = MaterialUsage.DIFFUSE_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Specular))|| "specularTexture".equals(aName)) 		{ usage = MaterialUsage.SPECULAR_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Bump)) || "bumpTexture".equals(aName)) 				{ usage = MaterialUsage.BUMP_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Ambient)) || "ambientTexture".equals(aName)) {  
								usage = MaterialUsage.AMBIENT_TEXTURE_USAGE;	
								// Ambient textures get LINEAR filtering for both min and mag;
								// other usages keep the descriptor's default filters.
								desc.minFilter = desc.magFilter = Texture2.TextureFilter.LINEAR;
							} else 
							if (((aType >= 0) && (aType == TextureAttribute.Normal)) || "normalTexture".equals(aName)) 			{ usage = MaterialUsage.NORMAL_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Emissive)) || "emissiveTexture".equals(aName)) 		{ usage = MaterialUsage.EMISSIVE_TEXTURE_USAGE;		} else 
							if (((aType >= 0) && (aType == TextureAttribute.Reflection)) || "reflectionTexture".equals(aName)) 	{ usage = MaterialUsage.REFLECTION_TEXTURE_USAGE;		} else 
							if (((aType >= 0) && (aType == -1)) || "alphaMask".equals(aName)) 										{ usage = MaterialUsage.OPACITY_TEXTURE_USAGE; 		} else 
							if ("none".equals(aName)) {
							} else throw new LabeledException("Material Parser I3DB", "texture attribute not implemented");
							
							if (usage != null) mat.attributes.put(usage, new Material2.TextureAttribute2(desc));
	
						} break;
						
					/* Integer */
						/* 4 */ case 4: {
							if (((aType >= 0) && (aType == IntAttribute.CullFace)) || "cullface".equals(aName)) {
								/* int */ input.readInt();
								mat.attributes.put(MaterialUsage.DOUBLE_SIDED_USAGE, new Material2.BooleanAttribute(true));
							} else throw new LabeledException("Material Parser I3DB", "unknown material int attribute");
						} break;
							
	
					/* Color Attributes */
						/* 2 */ case 2: {
							Color2 c = new Color2();
							c.red 	= input.readFloat();
							c.green = input.readFloat();
							c.blue 	= input.readFloat();
							c.alpha = input.readFloat();
							
							// Version 1 records match the color by type code and version 2 and
							// later records match it by name. A color that matches neither throws
							// after its four floats are already consumed.
							if ((aType >= 0) && (aType == ColorAttribute.Ambient)) {
								mat.attributes.put(MaterialUsage.AMBIENT_USAGE, new Material2.ColorAttribute2(c)); 
							} else {
								if ((aType >= 0) && (aType == ColorAttribute.Diffuse)) mat.attributes.put(MaterialUsage.DIFFUSE_USAGE, new Material2.ColorAttribute2(c)); else 
								if ((aType >= 0) && (aType == ColorAttribute.Specular)) mat.attributes.put(MaterialUsage.SPECULAR_USAGE, new Material2.ColorAttribute2(c)); else 
								if ((aType >= 0) && (aType == ColorAttribute.Emissive)) mat.attributes.put(MaterialUsage.EMISSIVE_USAGE, new Material2.ColorAttribute2(c)); else 
								if ((aType >= 0) && (aType == ColorAttribute.Reflection)) mat.attributes.put(MaterialUsage.REFLECTION_USAGE, new Material2.ColorAttribute2(c)); else 
								if ("ambientColor".equals(aName)) mat.attributes.put(MaterialUsage.AMBIENT_USAGE, new Material2.ColorAttribute2(c)); else 
								if ("diffuseColor".equals(aName)) mat.attributes.put(MaterialUsage.DIFFUSE_USAGE, new Material2.ColorAttribute2(c)); else 
								if ("specularColor".equals(aName)) mat.attributes.put(MaterialUsage.SPECULAR_USAGE, new Material2.ColorAttribute2(c)); else 
								if ("emissiveColor".equals(aName)) mat.attributes.put(MaterialUsage.EMISSIVE_USAGE, new Material2.ColorAttribute2(c)); else
								if ("reflectionColor".equals(aName)) mat.attributes.put(MaterialUsage.REFLECTION_USAGE, new Material2.ColorAttribute2(c)); else
									throw new LabeledException("Material Parser I3DB", "color attribute not implemented");
							}
						} break;
							
	
					/* Blending Attributes */
						/* 5 */ case 5: {
							if (((aType >= 0) && (aType == BlendingAttribute.Type)) || "blended".equals(aName)) {
								// The blending float is stored as opacity under OPACITY_USAGE.
								mat.attributes.put(MaterialUsage.OPACITY_USAGE, new Material2.FloatAttribute2(input.readFloat()));
							} else throw new LabeledException("Material Parser I3DB", "unknown material blending attribute");
							
						} break;
						
	
						/* 6 */ case 6:
						/* 7 */ case 7: {
							String rawTexPath = input.readUTF();
							
							String texPath;
							
							// Unlike class 3, a null base path leaves texPath null here, and the
							// path falls back to the lowercased raw path. The unmodified raw path
							// is also kept in rawPath.
							if (params.basePath != null) {
								texPath = params.basePath +
										  ((params.basePath.isEmpty() || params.basePath.endsWith("/")) ? "" : "/" ) +
										  rawTexPath.toLowerCase();
							} else texPath = null;	
							
							TextureDescriptor2 desc = new TextureDescriptor2();
				
							desc.path = texPath == null ? rawTexPath.toLowerCase() : texPath;
							desc.rawPath = rawTexPath;
							
							// The long texture record adds a uv channel int and a uv offset pair
							// after the fields of class 3. It stores the uv map index in uvIndex
							// and the channel in texCoord.
							int uvMapIndex = input.readInt();
							Vector22 uvTranslation = new Vector22(input.readFloat(), input.readFloat());
							Vector22 uvScale = new Vector22(input.readFloat(), input.readFloat());
							
							desc.uvIndex = uvMapIndex;
							desc.uvTranslation = uvTranslation;
							desc.uvScale = uvScale;
							
							int uvChannel = input.readInt();
							Vector22 uvOffset =  new Vector22(input.readFloat(), input.readFloat());
							
							desc.texCoord = uvChannel;
							desc.uvOffset = uvOffset;
							
							MaterialUsage usage = null;
							if (((aType >= 0) && (aType == TextureAttribute.Diffuse)) || "diffuseTexture".equals(aName))			{ usage = MaterialUsage.DIFFUSE_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Specular))|| "specularTexture".equals(aName)) 		{ usage = MaterialUsage.SPECULAR_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Bump)) || "bumpTexture".equals(aName)) 				{ usage = MaterialUsage.BUMP_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Ambient)) || "ambientTexture".equals(aName)) {  
								usage = MaterialUsage.AMBIENT_TEXTURE_USAGE;	
								desc.minFilter = desc.magFilter = Texture2.TextureFilter.LINEAR;
							} else 
							if (((aType >= 0) && (aType == TextureAttribute.Normal)) || "normalTexture".equals(aName)) 			{ usage = MaterialUsage.NORMAL_TEXTURE_USAGE;			} else 
							if (((aType >= 0) && (aType == TextureAttribute.Emissive)) || "emissiveTexture".equals(aName)) 		{ usage = MaterialUsage.EMISSIVE_TEXTURE_USAGE;		} else 
							if (((aType >= 0) && (aType == TextureAttribute.Reflection)) || "reflectionTexture".equals(aName)) 	{ usage = MaterialUsage.REFLECTION_TEXTURE_USAGE;		} else 
							if (((aType >= 0) && (aType == -1)) || "alphaMask".equals(aName)) 										{ usage = MaterialUsage.OPACITY_TEXTURE_USAGE; 		} else 
							if ("none".equals(aName)) {
							} else throw new LabeledException("Material Parser I3DB", "texture attribute not implemented");
							
							if (usage != null) mat.attributes.put(usage, new Material2.TextureAttribute2(desc));
	
						} break;

						// Class bytes other than 0 to 7 read no payload and store nothing.
						default: break;
					}
				}
				
				// The material is added only after all of its attributes are read, so a throw
				// partway through a record adds nothing for that record.
				list.add(mat);
			}

			return list;
		} catch (IOException e) {
			throw new LabeledException("MaterialParserI3DB", "error in material reading. " + e.getMessage());
		}
	}
	
}
