package com.talrerel.osmose.core.model.objects.runtime;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;
import com.talrerel.osmose.core.model.objects.server.BaseThemeLinks;
import com.talrerel.osmose.core.model.objects.server.Theme;

import app.util.CommonUtils;
import app.util.Pair2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * Instance d'un thème associé à une {@link Configuration} donnée.<br>
 * Ces instances conservent des variables en rapport avec le thème, par exemple : le thème actuels
 * et les items propositions des différents produits de la configurations.
 */
public abstract class BaseThemeInstance<T extends BaseTheme<? extends BaseThemeLinks>>
    implements Serializable {
  /** {@link Configuration} liée. */
  public final Configuration linkedConfiguration;
  /** Type de modifiable du thème correspondant. */
  public final ModifiableType modifiableType;
  /** Thème de la configuration. */
  public Optional<T> theme = Optional.absent();
  /** Dernier thème chargé pour cette configuration. */
  public Optional<T> lastLoadedTheme = Optional.absent();
  /** Dernier thème totalement chargé pour cette configuration. */
  public Optional<T> lastFullyLoadedTheme = Optional.absent();
  /** Association d'items propositions thème à des identifiant de target. */
  public final Map<Long, ThemeItem> itemForTarget = new ConcurrentHashMap<>();
  /** Association d'items propositions thème à des codes uniques : cible + identifiant ancre. */
  public final Map<String, ThemeItem> itemForConfigTarget = new ConcurrentHashMap<>();

  /** Constructeur. */
  public BaseThemeInstance(Configuration linkedConfiguration, ModifiableType modifiableType) {
    this.linkedConfiguration = linkedConfiguration;
    this.modifiableType = modifiableType;
  }

  /**
   * Retourne l'item du thème sur la target donnée pour le développé souhaité, et le supprime si
   * demandé.
   *
   * @param target {@link BaseTarget} du produit proposition.
   * @param parentId identifiant du developpé, peut correspondre à {@code Modifiable#idAsParent()}
   *     si demandé depuis la hiérarchie inférieure.
   * @param remove si true, supprime la donnée de la carte d'index.
   * @return Proposition trouvée pour le contexte, ou null.
   */
  private @Nullable ThemeItem getOrRemoveThemeItem(
      BaseTarget target, long parentId, boolean remove) {
    @Nullable Set<String> configTargets;
    if (target == null) {
      configTargets = null;
    } else {
      // The parent is looked up by instance id and cast to Accessory; a parent of another type
      // would throw ClassCastException here.
      Modifiable parent = linkedConfiguration.modifiableForInstanceId(parentId, true);
      configTargets = target.configTargets(linkedConfiguration, (Accessory) parent);
    }
    ThemeItem directTargetItem;
    ThemeItem pointedTargetItem = null;
    // Both branches run the same lookups; remove only decides whether the entries are also dropped
    // from the two maps.
    if (remove) {
      directTargetItem = target == null ? null : itemForTarget.remove(target.id());
      if (configTargets != null) {
        // When several config targets match, the last non-null item found wins.
        for (String ancTargetId : configTargets) {
          ThemeItem targetItem = itemForConfigTarget.remove(ancTargetId);
          if (targetItem != null) {
            pointedTargetItem = targetItem;
          }
        }
      }
    } else {
      directTargetItem = target == null ? null : itemForTarget.get(target.id());
      if (configTargets != null) {
        for (String ancTargetId : configTargets) {
          ThemeItem targetItem = itemForConfigTarget.get(ancTargetId);
          if (targetItem != null) {
            pointedTargetItem = targetItem;
          }
        }
      }
    }
    /*
     * On priorise la valeur chargée par une target directement,
     * et à défaut celle par les targets par id continu.
     */
    return directTargetItem == null ? pointedTargetItem : directTargetItem;
  }
  /**
   * Met à jour le thème courant et la configuration associée.
   *
   * @param currentTheme Nouveau thème courant.
   */
  private void setCurrentTheme(Optional<T> currentTheme) {
    // Clears the current theme on the ecolix side before replacing it, so a shade theme is never
    // left attached after being swapped out.
    if (theme.isPresent() && modifiableType == ModifiableType.SHADES) {
      linkedConfiguration.ecolix().setCurrentTheme(null);
    }
    this.theme = currentTheme;
    if (theme.isPresent()) {
      theme.get().linkTo(linkedConfiguration);
      if (modifiableType == ModifiableType.SHADES) {
        // Only SHADES instances push the theme to ecolix; the cast assumes T is Theme for that
        // type.
        linkedConfiguration.ecolix().setCurrentTheme((Theme) theme.orNull());
      }
    }
  }
  /**
   * Applique la part donnée pour le thème.
   *
   * @param part {@link FurniturePart} à appliquer.
   * @return True si un item de thème est appliqué.
   */
  public final boolean applyPart(FurniturePart part) {
    if (linkedConfiguration == null) {
      return false;
    }
    // This local type shadows the field and only picks which kind of target to look up; accessory
    // parts use ACCESSORIES, every other part type uses SHADES.
    ModifiableType modifiableType =
        part.partType().equals(ModelType.accessory)
            ? ModifiableType.ACCESSORIES
            : ModifiableType.SHADES;
    @Nullable
    BaseTarget targetToSet = linkedConfiguration.targetForInstance(part.relationship(), modifiableType);
    if (targetToSet == null) {
      return false;
    } else if (targetToSet.autoAddOnTheme()) {
      ThemeItem themeItem = ThemeItem.of(part);
      // Si l'item / thème correspondants sont déjà sur la target
      Optional<ThemeItem> currentItem =
          itemOnTarget(targetToSet, part.relationship().location().parentId);
      // Setting a different item, or one on an empty target, means the configuration no longer
      // matches the theme, so the current theme is dropped; the same item keeps it.
      if (currentItem.isPresent()) {
        if (!currentItem
            .get()
            .equals(themeItem)) {
          setCurrentTheme(Optional.<T>absent());
        }
      } else {
        setCurrentTheme(Optional.<T>absent());
      }
      // On charge l'item sur le thème
      itemForTarget.put(targetToSet.id(), themeItem);
      // Only an accessory part is passed for key computation; shades pass null.
      Accessory accessory =
          !modifiableType.equals(ModifiableType.ACCESSORIES) ? null : (Accessory) part;
      // Suivant le type de produit, on charge l'item continu.
      Set<String> keys = targetToSet.configTargets(linkedConfiguration, accessory);
      if (keys != null) {
        for (String key : keys) {
          itemForConfigTarget.put(key, themeItem);
        }
      }
      return true;
    } else {
      return false;
    }
  }
  /**
   * Supprime l'item sur la target donnée.
   *
   * @param modifiableType Type de modifiable dont dépend la target.
   * @param part Partie impactée.
   */
  public final void clearTarget(ModifiableType modifiableType, PartInstance part) {
    // The target is looked up for the given modifiableType.
    @Nullable BaseTarget target = linkedConfiguration.targetForInstance(part, modifiableType);
    // Entries are removed only for auto-add targets; for others the lookup just reads.
    boolean autoAdd = target != null && target.autoAddOnTheme();
    ThemeItem targetOnBox = getOrRemoveThemeItem(target, part.location().parentId, autoAdd);
    // Any item found on the target means the configuration diverges from the theme, so the theme
    // is cleared without touching lastLoadedTheme.
    if (targetOnBox != null) {
      theme = Optional.absent();
    }
  }
  /**
   * Copie le thème et les références de items / targets dans l'instance donnée.
   *
   * @param copy {@link BaseThemeInstance} à remplir avec {@code this}.
   * @param toConfiguration {@link Configuration} de la copie.
   */
  public final void copyIn(BaseThemeInstance<T> copy, Configuration toConfiguration) {
    // Clearing the copy first makes its maps an exact copy of this instance's maps rather than a
    // merge.
    copy.reset(true);
    copy.setCurrentTheme(copyOf(theme));
    if (copy.theme.isPresent()) {
      // This relinks the copied themes to toConfiguration; this instance's own themes keep their
      // configuration.
      copy.theme.get().linkTo(toConfiguration);
    }
    copy.lastLoadedTheme = copyOf(lastLoadedTheme);
    if (copy.lastLoadedTheme.isPresent()) {
      copy.lastLoadedTheme.get().linkTo(toConfiguration);
    }
    copy.lastFullyLoadedTheme = copyOf(lastFullyLoadedTheme);
    if (copy.lastFullyLoadedTheme.isPresent()) {
      copy.lastFullyLoadedTheme.get().linkTo(toConfiguration);
    }
    // Items are shared by reference, not copied.
    copy.itemForTarget.putAll(this.itemForTarget);
    copy.itemForConfigTarget.putAll(this.itemForConfigTarget);
  }
  /**
   * Retourne une copie du thème donné.
   *
   * @param theme {@link Theme} à copier.
   * @return Copie du thème.
   */
  public abstract Optional<T> copyOf(Optional<T> theme);
  /**
   * @param modifiable {@link Modifiable} pour lequel lister les items propositions par défaut.
   * @return Liste des couples target / id d'item par défaut.
   */
  public final <TARGET extends BaseTarget> List<Pair2<TARGET, Long>> defaultItemIdsOf(
      Modifiable modifiable) {
    List<Pair2<TARGET, Long>> ids = new ArrayList<>();
    for (BaseTarget t : modifiable.allTargets(modifiableType)) {
      Optional<Long> itemOnTarg = itemIdOnTarget(t, modifiable.idAsParent());
      if (itemOnTarg.isPresent()) {
        // Unchecked cast: the caller's TARGET must match the targets returned for this modifiable
        // type.
        ids.add(new Pair2<TARGET, Long>((TARGET) t, itemOnTarg.get()));
      }
    }
    return ids;
  }
  /** Termine le chargement d'un / de nouveau(x) thèmes(s) en le(s) décrivant comme chargé(s). */
  public final void endLoadingFor(T theme) {
    this.lastFullyLoadedTheme = Optional.of(theme);
  }
  /** @return True si {@code this} et {@code obj} sont cohérents et de même type. */
  @Override
  public boolean equals(@Nullable Object obj) {
    // Exact class match, so instances of different subclasses are never equal.
    if (obj != null && obj.getClass() == getClass()) {
      BaseThemeInstance<?> o = (BaseThemeInstance<?>) obj;
      // lastFullyLoadedTheme and itemForConfigTarget are left out of equality, matching hashCode.
      return CommonUtils.equalsNullSafe(theme, o.theme)
          && CommonUtils.equalsNullSafe(lastLoadedTheme, o.lastLoadedTheme)
          && CommonUtils.equalsNullSafe(itemForTarget, o.itemForTarget);
    } else {
      return false;
    }
  }
  /**
   * @return Code de hashage, dépendant du thème, du dernier thème chargé et des items.
   * @see Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, theme);
    hash = CommonUtils.hashCombine(hash, lastLoadedTheme);
    hash = CommonUtils.hashCombine(hash, itemForTarget);
    return hash;
  }
  /**
   * @param target {@link BaseTarget} dont retourner l'item proposé.
   * @param parentId identifiant du developpé, peut correspondre à {@code Modifiable#idAsParent()}
   *     si demandé depuis la hiérarchie inférieure.
   * @return Id de l'item proposé sur la target donnée, s'il y en a une et pour la context donné.
   */
  public final Optional<Long> itemIdOnTarget(BaseTarget target, long parentId) {
    return itemOnTarget(target, parentId).transform(new ThemeItemToId());
  }
  /**
   * @param target {@link BaseTarget} dont retourner l'item proposé.
   * @param parentId identifiant du developpé, peut correspondre à {@code Modifiable#idAsParent()}
   *     si demandé depuis la hiérarchie inférieure.
   * @return Item proposé sur la target donnée, s'il y en a une et pour la context donné.
   */
  public final Optional<ThemeItem> itemOnTarget(BaseTarget target, long parentId) {
    return Optional.fromNullable(getOrRemoveThemeItem(target, parentId, false));
  }
  /** @return Dernier thème totalement chargé pour la configuration. */
  public final Optional<T> lastFullyLoadedTheme() {
    return lastFullyLoadedTheme;
  }
  /** @return Dernier thème chargé pour la configuration. */
  public final Optional<T> lastLoadedTheme() {
    return lastLoadedTheme;
  }
  /** Charge les données liée à un thème et ses proposition. */
  public final void loadAtInitialization(T theme) {
    // Order matters: loadFrom sets the theme and items, then endLoadingFor marks the same theme as
    // fully loaded.
    loadFrom(theme);
    endLoadingFor(theme);
  }
  /** Charge le thème et les références de items / targets du thème donné. */
  public final void loadFrom(T theme) {
    checkNotNull(theme);
    // On stocke le thème et ses items en mémoire.
    setCurrentTheme(Optional.of(theme));
    lastLoadedTheme = Optional.of(theme);
    // Adds or overwrites one item per link; items from earlier themes under other target ids are
    // kept.
    for (BaseThemeLinks config : theme.links()) {
      itemForTarget.put(config.targetId(), ThemeItem.of(config));
    }
  }
  /**
   * Réinitialise l'instance thème liée à la configuration courante, en vidant les différents
   * thèmes contenus.
   */
  public final void reset(boolean theme) {
    setCurrentTheme(Optional.<T>absent());
    lastLoadedTheme = Optional.absent();
    lastFullyLoadedTheme = Optional.absent();
    if (theme) {
      this.itemForTarget.clear();
      this.itemForConfigTarget.clear();
    }
  }
  /** @return Thème courant de la configuration liée. */
  public final Optional<T> theme() {
    return theme;
  }
  /** @return True si des items du thème courant ont un prix. */
  public abstract boolean hasThemeWithPrice();

  /**
   * Item proposed by a theme on a target; identity is the item id alone.
   */
  public static final class ThemeItem implements Serializable {
    public static ThemeItem of(BaseThemeLinks config) {
      return new ThemeItem(
          config.itemId(),
          config.hasIncrementalAnchorId(),
          config.itemReference(),
          config.itemCategories(),
          config.itemFamily().or(""));
    }
    /**
     * Retourne l'objet thème item associé à la part donnée.
     *
     * @param part {@link FurniturePart} à convertir.
     * @return L'objet item associé, pour le type de la part donné.
     */
    public static ThemeItem of(FurniturePart part) {
      switch (part.partType()) {
        case accessory:
          return new ThemeItem(
              part.id(),
              ((Accessory) part).hasIncrementalAnchorId(),
              part.rawReference(),
              part.categories(),
              part.family().or(""));
        case shade:
          return new ThemeItem(
              part.id(), false, part.rawReference(), part.categories(), part.family().or(""));
        default:
          // Parts other than accessories and shades keep only id and reference, with empty
          // categories and null family.
          return new ThemeItem(part.id(), false, part.rawReference());
      }
    }
    /**
     * Identifiant de l'item.<br>
     * Sa provenance est donnée par {@link #hasIncrementalAnchorId}.
     */
    public final long itemId;
    /** Définit la provenance de {@link #itemId} : true si c'est un id ancre incrémental. */
    public final boolean hasIncrementalAnchorId;

    /** Code montage de l'item chargé sur la target. */
    public final String itemRawReference;

    public final List<String> itemCategories;

    public final String itemFamily;

    /**
     * Constructeur complet.
     *
     * @param itemId Id de l'item.
     * @param hasIncrementalAnchorId True si l'item est un id ancre accessoire.
     * @param itemRawReference Référence de montage de l'item.
     * @param itemCategories Catégories de l'item
     * @param itemFamily Famille de l'item.
     */
    public ThemeItem(
        long itemId,
        boolean hasIncrementalAnchorId,
        String itemRawReference,
        List<String> itemCategories,
        String itemFamily) {
      this.itemId = itemId;
      this.hasIncrementalAnchorId = hasIncrementalAnchorId;
      this.itemRawReference = itemRawReference;
      this.itemCategories = itemCategories;
      this.itemFamily = itemFamily;
    }
    /**
     * Constructeur d'indexation.
     *
     * @param itemId Id de l'item.
     * @param hasIncrementalAnchorId True si l'item est un id ancre accessoire.
     * @param itemRawReference Référence de montage de l'item.
     */
    public ThemeItem(long itemId, boolean hasIncrementalAnchorId, String itemRawReference) {
      this(itemId, hasIncrementalAnchorId, itemRawReference, new ArrayList<String>(), null);
    }

    public final List<String> categories() {
      return itemCategories;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
      // Equality ignores reference, categories, family and the anchor flag; two items with the
      // same id are equal.
      return obj != null && obj.getClass() == ThemeItem.class && ((ThemeItem) obj).id() == id();
    }

    public final String family() {
      return itemFamily;
    }
    /**
     * @return Définit la provenance de {@link #itemId} : true si c'est un id ancre incrémental.
     */
    public final boolean hasIncrementalAnchorId() {
      return hasIncrementalAnchorId;
    }
    /**
     * @return Code de hashage, dépendant de l'identifiant technique uniquement.
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
      // Truncates the long id to int; ids differing only above 32 bits collide, which stays
      // consistent with equals.
      return (int) itemId;
    }
    /**
     * Identifiant de l'item.<br>
     * Sa provenance est donnée par {@link #hasIncrementalAnchorId()}.
     */
    public final long id() {
      return itemId;
    }
    /**
     * @return Référence de l'item de la proposition.
     */
    public final String rawReference() {
      return itemRawReference;
    }
  }

  /**
   * Guava Function mapping an item to its id, used to turn Optional<ThemeItem> into
   * Optional<Long>.
   */
  public static final class ThemeItemToId implements Serializable, Function<ThemeItem, Long> {
    private ThemeItemToId() {}

    /** @see Function#apply(Object). */
    @Override
    public Long apply(ThemeItem i) {
      return i.id();
    }
  }
}
