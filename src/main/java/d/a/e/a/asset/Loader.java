package d.a.e.a.asset;

/**
 * The engine's plain asset store, the one kept as the engine registry's system factory.
 */
public interface Loader extends Assets.Loader {
}
