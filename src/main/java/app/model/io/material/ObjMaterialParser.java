/*
 * Parses the text of an OBJ material library into an InnerArray of Material2 objects. The text is
 * split into lines, each line is trimmed and split on whitespace, and the lowercased first token
 * is dispatched to a handler. A "newmtl" line creates a new material and makes it current. Later
 * color, scalar and texture lines write attributes into that current material, so attribute lines
 * only take effect after a "newmtl". Texture paths are built by putTexture from the base path of
 * the ObjParserConfig.
 */
package app.model.io.material;

import d.a.e.a.array.InnerArray;
import engine.loading.params.AssetParameters;
import engine.loading.params.ObjParserConfig;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec4.Color2;
import app.render.attribute.ShadeTypeAttribute;
import scene.material2.MaterialUsage;
import scene.material2.Material2;
import scene.texture.TextureDescriptor2;
import scene.texture.Texture2;

public class ObjMaterialParser extends MaterialLoader {

	@Override
	public InnerArray loadMaterials(Object inObject, AssetParameters params, int version) {
		String text = (String)inObject;
		ObjParserConfig iParams = (ObjParserConfig)params;
		
		InnerArray matlist = new InnerArray(16);
		
		Material2 currentMaterial = null;
		
		 int nextIndex;
		 // index holds the position of the previous newline, or 0 on the first pass. For example,
		 // with "a\nb" the first pass reads "a" up to the newline at 1; the next pass starts at 2
		 // and reads "b" to the end. The loop ends once nextIndex comes back -1, or once lineStart
		 // reaches the end of the text.
		 for (int index = 0; index >= 0; index = nextIndex) {
			 int lineStart = index + 1;
			 nextIndex = text.indexOf("\n", lineStart);
			 if (lineStart >= text.length())
				 break;
			 if (index != 0)
				 index = lineStart;
			 
			 String substr = text.substring(index, nextIndex==-1 ? text.length() : nextIndex);
			 // The line is trimmed, so leading tabs or spaces do not produce an empty first token.
			 substr = substr.trim();
			 
			 // After trim, a blank line splits to a single empty token, which the "" case below
			 // skips. Keywords are matched without regard to case.
			 String[] nums = substr.split("\\s+");
			 if (nums.length >= 1) {
				 switch (nums[0].toLowerCase()) {
				 // comments and blank lines carry no material data
				 case "#": break;
				 case "": break;
				 // Color and scalar handlers do nothing while there is no current material, so
				 // these lines are ignored before the first "newmtl".
				 case "kd": parseKd(nums, currentMaterial); break;
				 case "ks": parseKs(nums, currentMaterial); break;
				 case "ke": parseKe(nums, currentMaterial); break;
				 case "d": parseD(nums, currentMaterial); break;
				 case "ns": parseNs(nums, currentMaterial); break;
				 
				 case "map_kd": parseMap_Kd(nums, currentMaterial, iParams); break;
				 case "map_bump": parseMap_Bump(nums, currentMaterial, iParams); break;
				 case "map_ka": parseMap_Ka(nums, currentMaterial, iParams); break;
				 case "map_ks": parseMap_Ks(nums, currentMaterial, iParams); break;
				 case "map_d": parseMap_D(nums, currentMaterial, iParams); break;
				 case "map_ns": parseMap_Ns(nums, currentMaterial, iParams); break;
				 // Both "refl" and "map_refl" write the same REFLECTION_TEXTURE_USAGE slot, so
				 // whichever comes later wins.
				 case "refl": parseRefl(nums, currentMaterial, iParams); break;
				 case "map_refl": parseReflmap(nums, currentMaterial, iParams); break;
				 
				 case "newmtl": currentMaterial = parseNewmtl(nums, matlist); break;
				 default: break;
				 }
			 }
		 }
		
		return matlist;
	}
	
	/**
	 * Stores the Kd color as diffuse; for example "Kd 0.8 0.2 0.2" becomes (0.8, 0.2, 0.2, 1).
	 */
	private void parseKd(String[] nums, Material2 currentMaterial) {		
		if (currentMaterial != null)
			currentMaterial.attributes.put(
					MaterialUsage.DIFFUSE_USAGE,
					new Material2.ColorAttribute2(parseColor(nums)));
	}
	
	private void parseKs(String[] nums, Material2 currentMaterial) {		
		if (currentMaterial != null)
			currentMaterial.attributes.put(
					MaterialUsage.SPECULAR_USAGE,
					new Material2.ColorAttribute2(parseColor(nums)));
	}
	
	private void parseKe(String[] nums, Material2 currentMaterial) {		
		if (currentMaterial != null)
			currentMaterial.attributes.put(
					MaterialUsage.EMISSIVE_USAGE,
					new Material2.ColorAttribute2(parseColor(nums)));
	}	

	/**
	 * The "d" value is stored as opacity.
	 */
	private void parseD(String[] nums, Material2 currentMaterial) {		
		if (currentMaterial != null)
			currentMaterial.attributes.put(
					MaterialUsage.OPACITY_USAGE,
					new Material2.FloatAttribute2(Float.parseFloat(nums[1])));
	}
	
	private void parseNs(String[] nums, Material2 currentMaterial) {		
		if (currentMaterial != null)
			currentMaterial.attributes.put(
					MaterialUsage.SHININESS_USAGE,
					new Material2.FloatAttribute2(Float.parseFloat(nums[1]) / 100));
	}
	
	private void parseMap_Kd(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {		
		putTexture(nums, currentMaterial, MaterialUsage.DIFFUSE_TEXTURE_USAGE, iParams);
	}
	
	private void parseMap_Ka(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {
		putTexture(nums, currentMaterial, MaterialUsage.AMBIENT_TEXTURE_USAGE, iParams);
	}
	
	private void parseMap_Ks(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {
		putTexture(nums, currentMaterial, MaterialUsage.SPECULAR_TEXTURE_USAGE, iParams);
	}
	
	private void parseMap_D(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {
		putTexture(nums, currentMaterial, MaterialUsage.OPACITY_TEXTURE_USAGE, iParams);
	}
	
	private void parseMap_Ns(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {
		putTexture(nums, currentMaterial, MaterialUsage.SHININESS_TEXTURE_USAGE, iParams);
	}
	
	private void parseMap_Bump(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {
		// The bump map is stored under NORMAL_TEXTURE_USAGE, not BUMP_TEXTURE_USAGE.
		putTexture(nums, currentMaterial, MaterialUsage.NORMAL_TEXTURE_USAGE, iParams);
	}
	
	private void parseRefl(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {
		putTexture(nums, currentMaterial, MaterialUsage.REFLECTION_TEXTURE_USAGE, iParams);
	}
	
	private void parseReflmap(String[] nums, Material2 currentMaterial, ObjParserConfig iParams) {
		putTexture(nums, currentMaterial, MaterialUsage.REFLECTION_TEXTURE_USAGE, iParams);
	}
	
	private Material2 parseNewmtl(String[] nums, InnerArray matlist) {
		Material2 currentMaterial;
		// The material is added to the list before its id is set, and the caller keeps it as the
		// current material for the lines that follow.
		currentMaterial = new Material2(ShadeTypeAttribute.ShadeType.DEFAULT);
		matlist.add(currentMaterial);
		
		String id = "default";
		
		// Example: "newmtl wood.01" gives id "Material__wood_01". Any name containing "shadow" in
		// any case becomes "Material__Shadow", and a bare "newmtl" gets "default".
		if (nums.length > 1) {
			String name = nums[1].replace('.', '_');
			if (!name.contains("Material__")) name = "Material__".concat(name);
			if (name.toLowerCase().contains("shadow")) name = "Material__Shadow";
			id = name;
		} 
		
		currentMaterial.ids.add(id);
		return currentMaterial;
	}
	
	public final void putTexture(String[] nums, Material2 currentMaterial, MaterialUsage iAtt, ObjParserConfig iParams) {
		TextureDescriptor2 desc = new TextureDescriptor2();		
		// The file name is always the last token, so option flags must come before it. For
		// example, "map_Kd -s 2 3 Tex.PNG" with basePath "maps" gives the path "maps/tex.png",
		// while rawPath keeps "Tex.PNG".
		desc.path = iParams.basePath + (iParams.basePath.isEmpty() || iParams.basePath.endsWith("/") ? "" : "/") + nums[nums.length-1].toLowerCase();
		desc.rawPath = nums[nums.length-1];
		
		if (nums.length > 2) {
			int s = indexOfToken(nums, "-s");
			int o = indexOfToken(nums, "-o");
							
			// The flag index must be greater than 0 because token 0 is the keyword. Exactly two
			// floats are read after each flag, for example "-s 2 3" gives uvScale (2, 3).
			if (s > 0) {
				desc.uvScale = new Vector22(Float.parseFloat(nums[s+1]), Float.parseFloat(nums[s+2]));
			}
			if (o > 0) {
				desc.uvTranslation = new Vector22(Float.parseFloat(nums[o+1]), Float.parseFloat(nums[o+2]));
			}
		}
		
		if (iAtt == MaterialUsage.AMBIENT_TEXTURE_USAGE) {
			desc.magFilter = desc.minFilter = Texture2.TextureFilter.LINEAR;
		}
		
		currentMaterial.attributes.put(
				iAtt,
				new Material2.TextureAttribute2(desc));
	}
	
	/**
	 * Matches tokens exactly and with case, and returns the first matching position or -1.
	 */
	public final int indexOfToken(String[] nums, String tok) {
		for (int i = 0; i < nums.length; i++)
			if (tok.equals(nums[i])) 
				return i;
		
		return -1;
	}
	
	public final Color2 parseColor(String[] nums) {
		float r = Float.parseFloat(nums[1]);
		float g = Float.parseFloat(nums[2]);
		float b = Float.parseFloat(nums[3]);
		// Alpha defaults to 1 when the line gives only three components.
		float a = nums.length > 4 ? Float.parseFloat(nums[4]) : 1f;
		
		return new Color2(r, g, b, a);
	}

}
