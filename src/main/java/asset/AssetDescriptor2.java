/*
 * Describes an asset to load: its file name, typed loading parameters and, optionally, content
 * that is already in hand. The three-argument constructor sets content; the two-argument one
 * leaves it null, so a loader can fill it in later through the public field. Each subclass fixes
 * the asset type and reports it through getAssetType. There are nested subclasses for materials
 * and render resources, whose content type stays generic, and a JSON one whose content is a
 * JsonValue and whose asset type is ComponentDisposable.
 */
package asset;

import engine.loading.params.AssetParameters;
import engine.loading.params.JsonParameters;
import d.a.e.a.asset.component.ComponentDisposable;
import scene.MaterialSource;
import scene.shader.RenderResource;
import com.badlogic.gdx.utils.JsonValue;

public abstract class AssetDescriptor2 <
        AssetType,
        ContentType,
        ParameterType extends AssetParameters<AssetType>>
{
    public final String fileName;

    public final ParameterType parameters;
    /**
     * Not final, unlike the other two fields, so content can be assigned after construction when
     * the two-argument constructor was used.
     */
    public ContentType content;

    /**
     * Hands back the asset type as a class object, because the AssetType type argument is erased
     * at run time and cannot be read from an instance.
     */
    public abstract Class<AssetType> getAssetType();

    /**
     * Only when content is available
     */
    public AssetDescriptor2(String fileName, ParameterType parameters, ContentType content)
    {
        this.fileName = fileName;
        this.parameters = parameters;

        this.content = content;
    }

    /**
     * When content must be first loaded
     */
    public AssetDescriptor2(String fileName, ParameterType parameters)
    {
        this.fileName = fileName;
        this.parameters = parameters;
    }




    /**
     * Content type stays open to the caller, while the asset type is fixed to MaterialSource and
     * the parameters are plain AssetParameters for it.
     */
    public static class MaterialDescriptor <FileContent> extends AssetDescriptor2 <
            MaterialSource,
            FileContent,
            AssetParameters<MaterialSource>>
    {
        public MaterialDescriptor(String fileName, AssetParameters<MaterialSource> parameters, FileContent value)
        {
            super(fileName, parameters, value);
        }

        public MaterialDescriptor(String fileName, AssetParameters<MaterialSource> parameters)
        {
            super(fileName, parameters);
        }

        @Override
        public Class<MaterialSource> getAssetType()
        {
            return MaterialSource.class;
        }

    }

    public static class RenderResourceDescriptor <FileContent> extends AssetDescriptor2 <
            RenderResource,
            FileContent,
            AssetParameters<RenderResource>>
    {
        public RenderResourceDescriptor(String fileName, AssetParameters<RenderResource> parameters, FileContent value)
        {
            super(fileName, parameters, value);
        }

        public RenderResourceDescriptor(String fileName, AssetParameters<RenderResource> parameters)
        {
            super(fileName, parameters);
        }

        @Override
        public Class<RenderResource> getAssetType()
        {
            return RenderResource.class;
        }

    }

    public static class JsonDescriptor extends AssetDescriptor2 <ComponentDisposable, JsonValue, JsonParameters>
    {
        public JsonDescriptor(String fileName)
        {
            // JsonDescriptor always passes null parameters, so code reading its parameters field
            // must allow for null.
            super(fileName, null);
        }

        @Override
        public Class<ComponentDisposable> getAssetType()
        {
            return ComponentDisposable.class;
        }
    }
}
