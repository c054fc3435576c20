/*
 * Declares the scene shader contract and the options that go with each draw call. The kind is
 * fixed at construction.
 */
package app.render.pass.shader;

public interface SceneShader extends ShaderBase<SceneShader.SceneOptions>
{
	enum SceneShaderType
	{
		SCENE_SHADER, SELECTION_SHADER, SIMPLECOLOR_SHADER, GRADIANT_SHADER
	}

	class SceneOptions
	{
		public final SceneShaderType type;
		public boolean blend = true;

		public boolean cullFace = true;
		public int height = 1;
		/**
		 * Unlike blend and cullFace, this starts false; opacity starts at 0 and autoDispose at
		 * false.
		 */
		public boolean depthTest;
		public float opacity;
		public int width = 1;
		public boolean enabled = true;
		public boolean autoDispose;

		public SceneOptions(SceneShaderType type)
		{
			this.type = type;
		}
	}
}
