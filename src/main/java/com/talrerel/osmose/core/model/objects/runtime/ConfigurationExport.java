package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Photo;

import app.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Export des documents techniques d'une configuration. */
public class ConfigurationExport implements Serializable {
  public static final String ACCESSORY_PREFIX = "accessory_";
  public static final String SHADE_PREFIX = "shade_";

  /**
   * One exported element: its folder, model files, photos and a text file listing part folders
   * against their targets.
   */
  public static class ExportItem {
    public final String fileName;
    public final String photosFolder;
    public final String folder;
    public final Set<String> files = new HashSet<>();
    public final List<String> photos = new ArrayList<>();
    public final StringBuilder fileContent;

    private void addMatchingFor(String fileOnDevice, String targetId) {
      this.fileContent.append(fileOnDevice).append(" -> ").append(targetId).append('\n');
    }

    public final String fileContent() {
      return fileContent.toString();
    }

    public final boolean hasPhotos() {
      return !this.photos.isEmpty();
    }

    private ExportItem(String folder, String itemReference) {
      this.folder = folder;
      this.photosFolder = folder + "/_images";
      // The text file name starts with two underscores and uses the sanitized reference, e.g.
      // reference "A/B" gives "__" plus the sanitized form plus ".txt".
      fileName = "__" + StringUtils.sanitizeFileName(itemReference) + ".txt";
      fileContent = new StringBuilder(150);
      fileContent.append("item_reference : ").append(itemReference).append('\n');
    }
  }

  public final Configuration configuration;

  public ConfigurationExport(Configuration configuration) {
    this.configuration = configuration;
  }

  private List<ExportItem> exportData(
      String folder, String structureModelFile, boolean onlyUseAccessoryPhoto) {
    if (folder == null) {
      // With no folder given, the internal reference is used, or "noref" when it is empty.
      folder = configuration.furniture().internalReference().isEmpty() ? "noref" : configuration.furniture().internalReference();
    }
    List<Photo> photos;
    if (onlyUseAccessoryPhoto) {
      // -1 is the parent id used for parts sitting directly on the structure, matching the root
      // call below.
      List<Accessory> allAccs = configuration.accessoriesOnParent(-1L);
      if (allAccs.isEmpty()) {
        photos = Collections.emptyList();
      } else {
        Accessory firstAcc = allAccs.get(0);
        // Only the first accessory's photo is used; with no photo the list is empty.
        photos = firstAcc.photo().isPresent() ? Lists.newArrayList(firstAcc.photo().get()) : Collections.<Photo>emptyList();
      }
    } else {
      photos = configuration.furniture().photos();
    }
    String exportsFolder = Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, folder);
    ArrayList<ExportItem> result = new ArrayList<>();
    generateItems(
        result,
        configuration.structure().getReference(),
        configuration.structure(),
        Optional.of(-1L),
        exportsFolder,
        photos,
        structureModelFile);
    return result;
  }

  /**
   * Exporte les données du produit développé donné.
   *
   * @param photoFolder Nom du dossier d'export, par défaut la référence interne du produit.
   * @param structureModelFile Chemin du fichier de modèle 3D de la structure à utiliser à la place
   *     du modèle de la structure, si non null.
   * @return Objet des données à exporter.
   */
  public static List<ExportItem> exportDataFor(
      Configuration configuration, String photoFolder, String structureModelFile, boolean accessoryPhotoOnly) {
    return new ConfigurationExport(configuration)
        .exportData(photoFolder, structureModelFile, accessoryPhotoOnly);
  }

  /**
   * Complète les données de l'export donné.
   *
   * @param exportItems Liste des éléments de l'export en cours, contenant leurs modèles 3D, leurs
   *     photos et leur fichier export.
   * @param fileName Référence du produit.
   * @param structure Données du produit à exporter.
   * @param structureParentId Identifiant parent des pièces du produit, si elles sont à exporter.
   * @param exportsFolder Chemin du dossier de l'élément exporté.
   * @param photos Photos du produit à ajouter.
   * @param structureModelFile Chemin du fichier de modèle 3D de la structure à utiliser à la place
   *     du modèle de la structure, si non null.
   */
  private void generateItems(
      List<ExportItem> exportItems,
      String fileName,
      Modelable structure,
      Optional<Long> structureParentId,
      String exportsFolder,
      List<Photo> photos,
      String structureModelFile) {
    List<BasePart> parts = new ArrayList<>();
    if (structureParentId.isPresent()) {
      parts.addAll(configuration.accessoriesOnParent(structureParentId.get()));
      parts.addAll(configuration.shadesOnParent(structureParentId.get()));
    }
    ExportItem itemExport = new ExportItem(exportsFolder, fileName);
    // Pour le produit, on liste ses modèles 3D et photos.
    for (Document structureModel : structure.models()) {
      // The replacement file takes the place of every model whose fileable type is "structure" and
      // file type is "model"; parts are recursed with the same argument, so their matching models
      // are replaced too.
      if (structureModelFile != null
          && structureModel.fileableType().equals("structure")
          && structureModel.fileType().equals("model")) {
        itemExport.files.add(structureModelFile);
      } else {
        itemExport.files.add(Model.files().file(structureModel, false));
      }
    }
    // Sorts the given list in place; the empty lists passed for parts are immutable but have
    // nothing to sort.
    Collections.sort(photos);
    for (Photo structurePhoto : photos) {
      itemExport.photos.add(Model.files().file(structurePhoto.asDocument(), false));
    }
    // The parent item is added before its parts, so the list is in depth-first pre-order.
    exportItems.add(itemExport);
    // On génère les éléments des pièces du produit.
    for (BasePart part : parts) {
      List<String> targets = part.relationship().location().targetsFor3D;
      Optional<Long> partParentId;
      String fallBackPrefix;
      if (part.partType().equals(ModelType.accessory)) {
        // Accessories recurse with their relationship id as parent so their own sub-parts get
        // exported; shades have none.
        partParentId = Optional.of(part.relationship().id());
        fallBackPrefix = ACCESSORY_PREFIX;
      } else {
        partParentId = Optional.absent();
        fallBackPrefix = SHADE_PREFIX;
      }
      // A part is exported once per 3D target, each into its own subfolder named by prefix plus
      // target id.
      for (String targetId : targets) {
        String folderName = fallBackPrefix + targetId;
        folderName = StringUtils.sanitizeFileName(folderName);
        // correspondance entre le dossier de la pièce et sa target
        itemExport.addMatchingFor(folderName, targetId);
        // élément de la pièce, dans un sous-dossier, sans photos
        generateItems(
            exportItems,
            part.reference(),
            part,
            partParentId,
            Model.files().file(exportsFolder, folderName),
            Collections.<Photo>emptyList(),
            structureModelFile);
      }
    }
  }
}
