/*
 * Declares an empty class with no state and no behaviour.
 */
package sdk.stub

class NoOpSdkComponent
