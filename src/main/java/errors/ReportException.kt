/*
 * Unchecked exception carrying a message, publicly constructible from any module.
 */
package errors

class ReportException(detailMessage: String) : RuntimeException(detailMessage)
