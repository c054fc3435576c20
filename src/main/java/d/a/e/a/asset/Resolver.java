package d.a.e.a.asset;

/**
 * The engine's resolving asset store, the one kept as the engine registry's component factory.
 */
public interface Resolver extends Assets.Resolver {
}
