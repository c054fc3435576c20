/*
 * Declares the shader contract for background drawing: a background kind plus free-form extra
 * options.
 */
package app.render.pass.shader;

public interface BackgroundShader extends ShaderBase<BackgroundShader.BackgroundOptions>
{
	public static class BackgroundOptions
	{
		/**
		 * Untyped slot; each shader must cast it to whatever it expects.
		 */
		public Object options;

		public BackgroundType shaderType;

		public BackgroundOptions(BackgroundType shaderType)
		{
			this.shaderType = shaderType;
		}
	}

	enum BackgroundType
	{
		BACKGROUND3D_SHADER, BACKGROUNDAR_SHADER, BACKGROUNDNV12_SHADER, BACKGROUNDYV12_SHADER,BACKGROUNDPOINTCLOUD_SHADER, BACKGROUND_RGBA_SHADER
	}
}
