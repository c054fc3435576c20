/*
 * BaseAppException subclass; its message constructor is public, and its no-argument constructor is
 * module-internal.
 */
package errors

class ConfigurationException : BaseAppException {
    internal constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}
