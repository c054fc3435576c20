/*
 * Holds shader lighting settings with a defaults-plus-overrides factory.
 */
package app.render.shader.settings;

import app.math.vector.vec4.Color2;
import app.math.vector.vec4.Colors;

public interface ShaderSettings
{
    class Config2
    {
        /**
         * Defaults hold until create or a setter replaces them; ambientColor and diffuseColor
         * start as shared Colors constants, not copies.
         */
        public int   quality = 16;
        public Color2     ambientColor  = Colors.WHITE;
        public float threshold;
        public Color2     diffuseColor = Colors.TRANSPARENT_BLUE;
        public boolean    enabled;
        public int        offsetX;
        public int        offsetY;
        public Color2     specularColor = new Color2(0f,0f,0f,0.75f);

        public Config2()
        {

        }

        public static Config2 create(int quality, Color2 colorAmbient, float threshold, Color2 colorDiffuse, boolean enabled, int offsetX, int offsetY, Color2 colorSpecular)
        {
            Config2 shaderSettings = new Config2();

            // Each argument acts as a sentinel: 0 quality, negative threshold or offsets, and null
            // colours keep the defaults. For example, create(0, null, -1f, null, true, -1, 5,
            // null) gives quality 16, threshold 0, offsetX 0 and offsetY 5.
            if (quality!=0)          shaderSettings.quality = quality;
            // Non-null colours are copied here, so later changes to the caller's object do not
            // reach the settings.
            if (colorAmbient!=null)  shaderSettings.ambientColor = colorAmbient.copy();
            if (threshold>=0)        shaderSettings.threshold = threshold;
            if (colorDiffuse!=null)  shaderSettings.diffuseColor = colorDiffuse.copy();

            // Unlike the other fields, enabled has no sentinel and always takes the argument.
            shaderSettings.enabled = enabled;
            if(offsetX>=0) shaderSettings.offsetX = offsetX;
            if(offsetY>=0) shaderSettings.offsetY = offsetY;

            if(colorSpecular!=null) shaderSettings.specularColor = colorSpecular.copy();

            return shaderSettings;
        }

        public void setQuality(int quality)
        {
            this.quality = quality;
        }

        public void setDiffuse(int broad, Color2 color)
        {
            // The int widens to float; a negative value leaves threshold unchanged.
            if (broad>=0) threshold = broad;

            if (color!=null)
            {
                // Unlike create, this stores the caller's object itself, not a copy.
                diffuseColor=color;
            }
            else
            {
                diffuseColor = Colors.TRANSPARENT_BLUE;
            }
        }
    }
}
