/*
 * Empty marker types that tell deferred passes apart from forward passes.
 */
package app.render.pass2;

public interface RenderPass
{
	interface DeferredPass extends RenderPass {}
	interface ForwardPass extends RenderPass {}
}
