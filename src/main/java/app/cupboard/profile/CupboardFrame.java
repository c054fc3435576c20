/*
 * Loads the profile geometry for one cupboard frame and turns it into point loops that door and
 * panel items build from. The back panel file name chooses steel or aluminium, and that choice
 * fixes the names of the bottom rail, top rail, traverse and vertical profiles. Those names are
 * resolved against the files available. All five clouds are loaded through the UI batch loader in
 * one blocking pass. Each cloud is then shifted by a rule or by its entry in the static offset
 * table. dispose unloads the same five paths, so it needs a fully built frame.
 */
package app.cupboard.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.command.edit.AbstractModelLoader;
import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import app.poi.map.MapController;
import app.serial.symmetry.SymmetryIndex;
import scene.mesh.PointCloud;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Most fields are public and changed by other classes: CupboardDoor.setSlots rewrites width and
 * totalDepth after construction.
 */
public class CupboardFrame implements Disposable {


    /**
     * Exception for profile file parsing and profile table lookups
     */
    public static class ProfileException extends GdxRuntimeException {
        public ProfileException(String message) {
            super(message);
        }
    }

    /**
     * Reference profiles
     */
    public enum ProfileType { ACIER, ALU }
    /**
     * profileName holds the back panel file name without its extension. The other four are fixed
     * profile names chosen by material.
     */
    public String profileName, bottomRailProfile, topRailProfile, traverseProfile, verticalProfile;
    public ProfileType profileType;

    /** Profiles with + or - offsets for closing */
    public static Map<String, Vector22> profileOffsets = createProfileTable();
    public float length, depth, thickness;
    public int sideCount;
    public float totalDepth;

    /** Basic blocks, computed from parts Profiles */
    public PointCloud bottomRail, topRail, backPanel, horizontalDoorRail, traverseRail;

    /** Loader paths of the five clouds, released through the loader on dispose */
    private String[] cloudPaths;

    /** Relative anchors */
    public SymmetryIndex anchors;

    /** Points representing loop shapes / surfaces */
    public InnerArray<Vector32> bottomRailPoints, topRailPoints, backPanelPoints, horizontalRailPoints, traversePoints;

    /** Materials */
    public MaterialFactory settings;

    public  Vector3 offset;
    public float height, width;

    /**
     * The first scene item of this cupboard takes baseId; nextId is the next free id.
     */
    public long baseId, nextId;


    /**
     * Loads the profiles of the frame and builds their point loops
     * @param length : total length
     * @param depth : depth
     * @param thickness : thickness
     * @param sideCount : number of sides
     * @param totalDepth : total depth of the piece
     * @param baseId : ID for the first scene item of this cupboard
     * @param backPanelFile : back panel profile file
     * @param allAvailableProfiles : all available profile files
     * @param traverseFile : cupboard anchor file
     */
    public CupboardFrame(float length, float depth, float thickness, int sideCount, float totalDepth,
                         long baseId, File backPanelFile, Array<File> allAvailableProfiles, File traverseFile) {

        settings = new MaterialFactory();
        offset = new Vector3();



        // PROFILES DEFINITION
        // Only differentiates between aluminum or iron

        profileName = baseName(backPanelFile);
        // Characters 6 to 8 of the name pick the material: "P_OPM_Aci_..." yields "Aci". A name
        // shorter than 9 characters throws StringIndexOutOfBoundsException before the pattern
        // check.
        String modelName = profileName.substring(6,9);

        if(modelName.equalsIgnoreCase("aci")) {

            this.profileName = profileName;
            this.bottomRailProfile = "P_OPM_Aci_railbas_V02";
            this.topRailProfile = "P_OPM_Aci_railhaut";
            this.traverseProfile = "P_OPM_Aci_traverse10mm_V01";
            this.verticalProfile = "P_OPM_Aci_H_PVC";
            profileType = ProfileType.ACIER;

        }else if(modelName.equalsIgnoreCase("alu")) {

            this.profileName = profileName;
            this.bottomRailProfile = "P_OPM_Alu_railbas_v01l1530";
            this.topRailProfile = "P_OPM_Alu_railhaut";
            this.traverseProfile = "P_OPM_Alu_traverse10mm_V01";
            this.verticalProfile = "P_OPM_Alu_H_V01";
            profileType = ProfileType.ALU;

        }else throw new ProfileException("Profile name does not match the expected pattern : no ACI or ALU in name");


        // MATERIAL DEFINITION
        settings.createNicheMaterial();
        settings.createFloorMaterial();

        // PATH DEFINITION
        String backPanelPath = backPanelFile.getAbsolutePath();
        // The four part profiles come from the list by case-insensitive base name. The back panel
        // and anchor files come from their own arguments.
        String bottomRailPath = findProfileFile(bottomRailProfile, allAvailableProfiles);
        String topRailPath = findProfileFile(topRailProfile, allAvailableProfiles);
        // The horizontal door rail is loaded from the traverse profile, and the traverse rail from
        // the vertical profile.
        String horizontalDoorRailPath = findProfileFile(traverseProfile, allAvailableProfiles);
        String traversePath = findProfileFile(verticalProfile, allAvailableProfiles);
        String traverseFilePath = traverseFile.getAbsolutePath();

        // verification
        if (bottomRailPath == null) throw new ProfileException("Bottom rail profile name is not correspondig to the expected pattern");
        if (topRailPath == null) throw new ProfileException("Top rail profile name is not correspondig to the expected pattern");
        if (horizontalDoorRailPath == null) throw new ProfileException("Horizontal door rail profile name is not correspondig to the expected pattern");
        if (traversePath == null) throw new ProfileException("Traverse door rail profile name is not correspondig to the expected pattern");

        // uniform paths
        backPanelPath = backPanelPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        // Separators are normalised only after the null checks above, because replaceAll on a null
        // path would throw.
        bottomRailPath = bottomRailPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        topRailPath = topRailPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        horizontalDoorRailPath = horizontalDoorRailPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        traversePath = traversePath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        traverseFilePath = traverseFilePath.replaceAll(Matcher.quoteReplacement(File.separator), "/");

        if (traverseFilePath == null || traverseFilePath.isEmpty()) throw new ProfileException("Cupboard anchor file empty or null");
        // Rebuilds the shared table if it was cleared or set to null, since profileOffset below
        // reads it.
        if (profileOffsets == null || profileOffsets.isEmpty()) profileOffsets = createProfileTable();


        // ATTRIBUTES DEFINITION
        this.length = length;
        this.depth = depth;
        this.thickness = thickness;
        this.sideCount = sideCount;
        this.totalDepth = totalDepth;


        // OBJ FILES LOADING
        MapController.getUiBatch().load(bottomRailPath, PointCloud.class);
        MapController.getUiBatch().load(topRailPath, PointCloud.class);
        MapController.getUiBatch().load(backPanelPath, PointCloud.class);
        MapController.getUiBatch().load(horizontalDoorRailPath, PointCloud.class);
        MapController.getUiBatch().load(traversePath, PointCloud.class);
        MapController.getUiBatch().finishLoading();

        bottomRail = (PointCloud) MapController.getUiBatch().get(bottomRailPath);
        topRail = (PointCloud) MapController.getUiBatch().get(topRailPath);
        backPanel = (PointCloud) MapController.getUiBatch().get(backPanelPath);
        horizontalDoorRail = (PointCloud) MapController.getUiBatch().get(horizontalDoorRailPath);
        traverseRail = (PointCloud) MapController.getUiBatch().get(traversePath);
        // The same five keys that were loaded, kept for unloading in dispose.
        cloudPaths = new String[]{horizontalDoorRailPath, backPanelPath, traversePath, topRailPath, bottomRailPath};


        // ANCHORAGE GENERATION
        anchors = AbstractModelLoader.createJson().fromJson(SymmetryIndex.class, Gdx.files.absolute(traverseFilePath));


        // POINT LOOPS GENERATION

        // Lower rail
        InnerArray<Vector32> bottomRailBasePoints = bottomRail.centeredPoints;
        // The bottom rail is raised by half its Y extent. If its centred points span -h/2 to h/2,
        // it then spans 0 to h.
        float yBottomTranslation = PointCloud.getDimensions(bottomRailBasePoints).y / 2;

        InnerArray<Vector32> bottomRailTransformedPoints = new InnerArray<>(16);
        for(Vector32 p : bottomRailBasePoints){ p = p.copy(); p.add(0, yBottomTranslation, 0); bottomRailTransformedPoints.add(p); }
        bottomRailPoints = bottomRailTransformedPoints;

        // Upper rail
        InnerArray<Vector32> topRailBasePoints = topRail.centeredPoints;
        // The top rail is lowered by half its Y extent, so a loop spanning -h/2 to h/2 ends up
        // from -h to 0.
        float yTopTranslation = PointCloud.getDimensions(topRailBasePoints).y / 2;

        InnerArray<Vector32> topRailTransformedPoints = new InnerArray<>(16);
        for(Vector32 p : topRailBasePoints){ p = p.copy(); p.subtract(0, yTopTranslation, 0); topRailTransformedPoints.add(p); }
        topRailPoints = topRailTransformedPoints;

        // Back panel
        InnerArray<Vector32> backPanelBasePoints = backPanel.centeredPoints;
        // The three remaining loops move by the negated table offset for their profile. Each name
        // must be in the table, otherwise profileOffset throws.
        backPanelPoints = PointCloud.translate(backPanelBasePoints, profileOffset(profileName));

        // Horizontal door traverse
        InnerArray<Vector32> horizontalDoorRailBasePoints = horizontalDoorRail.centeredPoints;
        horizontalRailPoints = PointCloud.translate(horizontalDoorRailBasePoints, profileOffset(traverseProfile));

        // Traverse element for armature
        InnerArray<Vector32> traverseRailBasePoints = traverseRail.centeredPoints;
        traversePoints = PointCloud.translate(traverseRailBasePoints, profileOffset(verticalProfile));


        // BASIC IDS FOR SCENE TREE CREATION
        this.baseId = baseId;
        this.nextId = baseId+1;

        // Wall and rail materials are created last, because they need the back panel cloud's name
        // and so must follow loading.
        settings.createWallMaterial(backPanel.name);
        settings.createRailsMaterial(profileType, backPanel.name);
    }

    /**
     * Only the last dot is stripped, and only when it is not the first character. "a.b.obj"
     * becomes "a.b", and ".obj" stays as it is.
     */
    public static String baseName(final File path){
        String nameFile = path.getName();
        // Delete extension if present
        int pos = nameFile.lastIndexOf(".");
        if (pos > 0) nameFile = nameFile.substring(0, pos);
        return nameFile;
    }

    @Override
    public void dispose() {
        // Each path loaded in the constructor is released once.
        for (String path : cloudPaths) MapController.getUiBatch().unload(path);
    }

    /** Get profile offset **/
    public static Vector32 profileOffset(String profileName){

        int pos = profileName.lastIndexOf(".");
        // Accepts names with or without an extension. Only the part before the last dot is used,
        // in lower case, for the lookup.
        String deExtensionedName = (pos > 0) ? profileName.substring(0, pos) : profileName;
        Object zero = Vector32.ZERO;
        // A name missing from the table leaves storedOffset null, so the next line throws
        // NullPointerException.
        Vector22 storedOffset = profileOffsets.get(deExtensionedName.toLowerCase());
        Vector22 offset2D = new Vector22(storedOffset.x, storedOffset.y);
        // Both components are negated. "P_OPM_Alu_Bahia.obj" is stored as (1, -5) and is returned
        // as (-1, 5, 0).
        offset2D.x = offset2D.x * -1.0f;
        offset2D.y = offset2D.y * -1.0f;
        return new Vector32(offset2D, 0f);
    }

    /** Defining offset table for profiles **/
    public static Map<String, Vector22> createProfileTable(){

        // The keys are lower case because profileOffset lower-cases each name before the lookup.
        Map<String, Vector22> result = new HashMap<>();

        result.put("p_opm_aci_p7000_v01", new Vector22(0f, -13f));
        result.put("p_opm_aci_p2000", new Vector22(0f, -10f));
        result.put("p_opm_aci_p8000", new Vector22(-5f, -9f));
        result.put("p_opm_aci_railbas_v02", new Vector22(0f, 0f));
        result.put("p_opm_aci_railhaut", new Vector22(0f, 0f));
        result.put("p_opm_aci_traverse10mm_v01", new Vector22(0f, -5f));
        result.put("p_opm_aci_h_pvc", new Vector22(0f, 0f));
        result.put("p_opm_alu_h_v01", new Vector22(0f, 0f));
        result.put("p_opm_alu_bahia", new Vector22(1f, -5f));
        result.put("p_opm_alu_eden", new Vector22(3f, -9f));
        result.put("p_opm_alu_montant_shaker", new Vector22(-1f, 13f));
        result.put("p_opm_alu_profil_fin", new Vector22(-8f, -12f));
        result.put("p_opm_alu_railbas_v01l1530", new Vector22(0f, 0f));
        result.put("p_opm_alu_railhaut", new Vector22(0f, 0f));
        result.put("p_opm_alu_rio_v01", new Vector22(1f, 0f));
        result.put("p_opm_alu_s13000_v01", new Vector22(-4f, 3f));
        result.put("p_opm_alu_s9000_v01", new Vector22(-5f, 8f));
        result.put("p_opm_alu_sileo", new Vector22(1f, -5f));
        result.put("p_opm_alu_smart_v01", new Vector22(-4f, -1f));
        result.put("p_opm_alu_traverse10mm_v01", new Vector22(0f, -6f));

        return  result;
    }

    /**
     * Returns the first file whose base name equals profileName ignoring case. It gives the path
     * string as the File holds it, or null when nothing matches.
     */
    public final String findProfileFile(String profileName, Array<File> allAvailableProfiles){

        for(File profile : allAvailableProfiles)
            if(profileName.equalsIgnoreCase(baseName(profile))) return profile.toString();

        return null;
    }

}
