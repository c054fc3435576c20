package app.tracking.config;

/**
 Identifiers of the supported tracking engines
 */
public
interface EngineTypes
{
    /**
     * Engine identifiers; each constant's ordinal follows its position in this list.
     */
    public
    enum EngineType
    {
        VUFORIA_ENGINE,
        METAIO_ENGINE,
        WIKITUDE_ENGINE,
        ARKIT_ENGINE,
        ARCORE_ENGINE,
        BRIDGE_ENGINE
    }
}
