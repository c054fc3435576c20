/*
 * Segment between two endpoints whose equality ignores order, so it can key hash-based collections
 * regardless of direction. The endpoints are copied, so later changes to the argument vectors do
 * not reach the edge.
 */
package app.scene.objects;

import com.badlogic.gdx.math.Vector3;

public
class Edge
{
    public final Vector3 first  = new Vector3();
    public final Vector3 second = new Vector3();

    public
    Edge()
    {
    }

    public
    Edge(final Vector3 pFirst, final Vector3 pSecond)
    {
        this.first.set( pFirst );
        this.second.set( pSecond );
    }

    public
    void set(final Vector3 pFirst, final Vector3 pSecond)
    {
        this.first.set( pFirst );
        this.second.set( pSecond );
    }

    @Override
    public
    boolean equals(final Object pObject)
    {
        // Each endpoint must equal one of the other edge's endpoints, so Edge(a, b) equals Edge(b,
        // a); Vector3 equality is exact, with no tolerance.
        final Edge edge2 = (Edge) pObject;
        return edge2 != null
               && (this.first.equals( edge2.first ) || this.first.equals( edge2.second ))
               && (this.second.equals( edge2.first ) || this.second.equals( edge2.second ));
    }

    @Override
    public
    int hashCode()
    {
        // Symmetric in the endpoints, matching equals.
        return this.first.hashCode() + this.second.hashCode();
    }
}
