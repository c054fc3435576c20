/*
 * Builds commands and enqueues them on the queue given at construction, each bound to the current
 * scene controller. Most builders copy their arguments and listeners onto a new command, enqueue
 * it and return it, so the caller keeps a handle while the queue runs the command later. The
 * loading builders check their file lists first and rethrow any failure unchecked, while the
 * default-model builder logs failures instead.
 */
package app.command;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.command.MaterialUtils.CompletionListener;
import app.command.MaterialUtils.ErrorListener;
import app.command.edit.AbstractModelLoader;
import app.command.edit.AnimateLoadCommand;
import app.command.edit.CmdConfigPOI;
import app.command.edit.CmdLoadJson;
import app.command.edit.CmdLoadParam;
import app.command.edit.CmdWhitePageLoad;
import app.command.edit.LoadCommand;
import app.layout.arranger.SceneController;
import app.model.FileModel;
import app.poi.map.MapController;
import app.model.loader.GdxModelAssets;
import app.render.texture.GdxTexture;
import engine.loading.params.Hash;
import scene.texture.Texture2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CommandFactory
{

    public static CommandFactory instance;

    /** The factory the engine set up, or null before it has started. */
    public static CommandFactory getInstance() {
        return instance;
    }

    public final CommandQueue queue;
    /**
     * Passed to every command built here at its construction, so it must hold the intended
     * controller before any builder is called.
     */
    public SceneController manager;

    public CommandFactory(CommandQueue q)
    {
        queue = q;
    }

    /**
     * Registers two mipmapped textures in the UI batch's asset manager under the names bois_ao.jpg
     * and shadow.jpg, then enqueues a JSON loader for a bundled table model; any failure is logged
     * rather than thrown.
     */
    public void createDefaultModel()
    {
        // Loading default texture :
        try
        {

            AbstractModelLoader<String> model = new CmdLoadJson(manager);
            final GdxTexture aoTex =
                new GdxTexture(new Texture(Gdx.files.internal(
                    "debug/model/bois_ao.jpg"), true));
            final GdxTexture shadowTex = new GdxTexture(
                new Texture(Gdx.files.internal("debug/model/shadow.jpg"),
                    true));

            // Minification filters linearly within the nearest mipmap level; magnification uses
            // the nearest texel.
            aoTex.setFilter(Texture2.TextureFilter.LINEAR_MIPMAP_NEAREST,
                Texture2.TextureFilter.NEAREST);

            shadowTex.setFilter(Texture2.TextureFilter.LINEAR_MIPMAP_NEAREST,
                Texture2.TextureFilter.NEAREST);

            ((GdxModelAssets) MapController.getUiBatch()).manager.addAsset("bois_ao.jpg",
                Texture2.class, aoTex);
            ((GdxModelAssets) MapController.getUiBatch()).manager.addAsset("shadow.jpg",
                Texture2.class, shadowTex);
            Model3D<String> m =
                new Model3D<>(
                    Gdx
                        .files
                        .internal(
                            "debug/model/unity_table_repas.g3dj")
                        .readString(),
                    null, "debug/model/unity_table_repas.g3dj",
                    Model3D.Type.furniture, "default_model");

            m.metadata = new Hash<>("");
            model.addModel(m);
            this.queue.enqueue(model);
        }
        catch (Exception e)
        {
            Gdx.app.error(" *** Default furniture missing *** ",
                "This application should not load default model. "
                    + e.getMessage());
        }
    }

    public Command createModelParamLoad(
        final List<FileModel<File>> files,
        CompletionListener onSuccess, ErrorListener onError)
    {
        try
        {
            if (files == null) { throw new FileNotFoundException(
                "ModelParam files list is null"); }

            CmdLoadParam param = new CmdLoadParam(manager);
            param.onSuccess = onSuccess;
            param.onError = onError;
            for (FileModel<File> f : files)
            {

                File res = f.primary;
                // Shade entries pass unchecked. Any other entry needs a primary file with a
                // non-empty name; otherwise the whole call fails and nothing is enqueued, because
                // the throw comes before enqueue.
                if (!(f.type == Model3D.Type.shade)
                    && (f.type == Model3D.Type.shade || res == null
                        || res.getName().isEmpty())) { throw new FileNotFoundException(
                            "ModelParam file is null"); }
                param.addModel(f);
            }

            queue.enqueue(param);

            return param;
        }
        catch (Throwable t)
        {
            // Every failure, including the checked FileNotFoundException, leaves as is but
            // undeclared.
            throw sneakyThrow(t);
        }
    }

    public Command createModelLoad(final List<Model3D<File>> files,
        final boolean center, final CompletionListener onComplete,
        final ErrorListener onError)
    {

        LoadCommand asset;

        try
        {
            if (files == null)
                throw new FileNotFoundException("Model3D files list is null");

            asset = new LoadCommand(manager);
            // The center flag is stored in the load command's enabled field.
            asset.enabled = center;
            asset.onSuccess = onComplete;
            asset.onError = onError;
            for (Model3D<File> f : files)
            {
                File res = f.primary;
                if (!(f.type == Model3D.Type.shade)
                        && (f.type == Model3D.Type.shade || res == null
                                || res.getName().isEmpty()))
                    throw new FileNotFoundException("Model3D file is null");
                asset.addModel(f);
            }

            queue.enqueue(asset);
            return asset;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public Command createRefresh(boolean centerCamera, boolean animate)
    {

        AnimateLoadCommand cmd = new AnimateLoadCommand(manager);
        cmd.useDefaultPosition = centerCamera;
        // A camera-centring refresh runs on the next flush. Otherwise, priority 10 delays it: the
        // queue lowers the priority by one on each flush, so the command runs on the eleventh
        // flush.
        cmd.priority = centerCamera ? 0 : 10;
        cmd.animateRotation = animate;

        queue.enqueue(cmd);

        // With animation on, the camera is disabled at once, when a camera controller exists, not
        // at the moment the command runs.
        if (animate)
        {
            if (manager.cameraController != null)
                manager.setCameraActive(false);
        }
        return cmd;
    }

    public Command createTimed(CompletionListener listener,
        ErrorListener error,
        long poiId, long furnitureID, boolean visible)
    {
        CmdConfigPOI cmd = new CmdConfigPOI(manager);
        cmd.poiId = poiId;
        cmd.furnitureId = furnitureID;
        cmd.visible = visible;
        cmd.onSuccess = listener;
        cmd.onError = error;
        queue.enqueue(cmd);
        return cmd;
    }

    public Command createWhitePage(CompletionListener listener,
        ErrorListener error,
        Pixmap pixmap, String pageName)
    {
        CmdWhitePageLoad cmd = new CmdWhitePageLoad(manager);
        cmd.pixmap = pixmap;
        cmd.pageName = pageName;
        cmd.onSuccess = listener;
        cmd.onError = error;
        queue.enqueue(cmd);
        return cmd;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call sites, so the cast goes unchecked and the
        // original throwable leaves unchanged; the return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }


}
