package app.tracking.config;

/**
 Identifiers that enable or disable the point cloud feature
 */
public
interface PointCloudConfig
{
    /**
     * Two-state switch: the point cloud feature is either enabled or disabled.
     */
    public
    enum PointCloudMode
    {
        PT_CLOUD_ENABLE,
        PT_CLOUD_DISABLE
    }
}
