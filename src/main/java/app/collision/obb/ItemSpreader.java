/*
 * Grows a graph of furniture outward from a group of items. Each pass merges the group's boxes
 * into one oriented box, finds nearby items that are not yet in the graph, and links each one to
 * the current node by an edge that holds its offset from the group's centre. Offsets are flattened
 * and snapped to the box's axes according to whether the item sits on the floor, a wall or the
 * ceiling. Each new node is then spread from in turn, recursively, with the same pool of other
 * items.
 */
package app.collision.obb;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.editor.tools.DirectDrag;
import app.placement.graph.DirectedEdge;
import app.placement.graph.Link;
import app.placement.graph.FurnitureNode;
import app.placement.graph.NodeEdge;
import app.placement.search.PlacementSearch;
import app.scene.objects.FurnitureObj;
import d.a.e.a.array.InnerArray;

/**
 * Builds a graph of neighbouring items, linked by their offsets from each group.
 */
public class ItemSpreader
{

    public final PlacementSearch collision = new PlacementSearch();
    public final FurnitureNode placement = new FurnitureNode();
    public final Vector3 tempOffset = new Vector3();

    public DirectDrag layout;

    public ItemSpreader()
    {
    }

    public final void spreadItems(FurnitureNode source, InnerArray<FurnitureObj> items, InnerArray<FurnitureObj> others)
    {
        // Box around the whole group: it is reset first, then grown by each item's box.
        OrientedBoundingBox target = new OrientedBoundingBox();
        target.reset();
        for (FurnitureObj item : items)
        {
            target.merge(item.getBbox());
        }
        OrientedBoundingBox staticObject = new OrientedBoundingBox();

        Array<FurnitureNode> nextNodes = new Array<>();
        for (FurnitureObj candidate : others)
        {
            if(!candidate.isARoom() && !items.contains(candidate)) {

                staticObject.copyFrom(candidate.getBbox());

                final float distance = target
                                .distance((ConvexHull) staticObject);
                // Only candidates within 50 units of the group's box are linked; farther ones are
                // skipped on this pass.
                if (distance <= 50) {

                    // offset of the candidate from the group's center :
                    Vector3 offset = candidate.getCenteredPos().cpy()
                                              .sub(target.center);

                    switch (candidate.orientation)
                    {
                        case floor :
                            offset.y = 0;
                            // The offset is snapped to an axis only when its projection on that
                            // axis is more than twice its projection on the other. With
                            // projections of 30 on X and 10 on Z, 30 > 20, so only 30 along X is
                            // kept; with 30 and 20, neither axis wins and the flattened offset
                            // stays diagonal.
                            if (Math.abs(offset.dot(target.getAxisX())) > 2
                                    * Math.abs(offset.dot(target.getAxisZ())))
                            {
                                offset.set(target.getAxisX().scl(offset.dot(target.getAxisX())));
                            }
                            else if (Math.abs(offset.dot(target.getAxisZ())) > 2
                                    * Math.abs(offset.dot(target.getAxisX())))
                            {
                                offset.set(target.getAxisZ().scl(offset.dot(target.getAxisZ())));
                            }

                            break;
                        // Wall items drop the z part and snap between the box's X and Y axes by
                        // the same two-to-one rule.
                        case wall :
                            offset.z = 0;
                            if (Math.abs(offset.dot(target.getAxisX())) > 2
                                    * Math.abs(offset.dot(target.getAxisY())))
                            {
                                offset.set(target.getAxisX().scl(offset.dot(target.getAxisX())));
                            }
                            else if (Math.abs(offset.dot(target.getAxisY())) > 2
                                    * Math.abs(offset.dot(target.getAxisX())))
                            {
                                offset.set(target.getAxisY().scl(offset.dot(target.getAxisY())));
                            }
                            break;

                        // Ceiling items keep only the x part, with no snapping.
                        case ceiling : {

                            offset.z = 0;
                            offset.y = 0;
                            break;
                        }
                        default :
                            break;
                    }

                    // look for the candidate among the nodes already linked :
                    collision.reset();
                    collision.state = PlacementSearch.SearchMode.CONTAIN;
                    collision.target = candidate;
                    // Visited flags are cleared first so that an earlier search cannot hide nodes;
                    // the CONTAIN search then tells whether the candidate is already in a node
                    // that can be reached from source.
                    source.clearVisited();
                    source.visit(collision);

                    if (!collision.found) {
                        FurnitureNode node = new FurnitureNode();
                        node.value = new InnerArray<>(new FurnitureObj[] {candidate});

                        // The same edge object, directed from source to the new node and carrying
                        // the offset, is added to both nodes; the identity check keeps it from
                        // being added twice.
                        NodeEdge linkk = new NodeEdge(source, node,
                                                         DirectedEdge.Direction.LEFT2RIGHT);
                        linkk.data = offset;
                        if (!source.edges.contains(linkk, true))
                            source.edges.add(linkk);

                        if (!node.edges.contains(linkk, true))
                            node.edges.add(linkk);

                        nextNodes.add(node);
                    }

                }
            }
        }

        // Recursion waits until the whole scan is done, so every new node of this level is linked
        // before any of them spreads further.
        for (FurnitureNode next : nextNodes)
        {
            spreadItems(next, next.value, others);
        }

    }

}
