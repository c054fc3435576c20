/*
 * A shared function object that returns a new empty component each time it is invoked.
 */
package sdk

import sdk.stub.NoOpSdkComponent

class SdkLazyInitializer : () -> NoOpSdkComponent {
    companion object {
        val instance = SdkLazyInitializer()
    }

    override fun invoke(): NoOpSdkComponent {
        return NoOpSdkComponent()
    }
}
