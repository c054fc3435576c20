package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;

import app.scene.objects.FurnitureObj;
import app.collision.obb.ConvexHull;
import app.render.overlay.CollisionType;
import app.collision.obb.OrientedBoundingBox;
import app.collision.obb.OrientedBoundingBox.Face;
import app.layout.arranger.SceneController;
import app.render.overlay.VectorUtils;
import d.a.e.a.array.InnerArray;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PhysicBody extends Pickable {

	public static final int MAX_ITERATION = 50;
	public static final float MAGNETISM_DISTANCE = 100f;
	public static final float ROTATION_MARGIN = 2f;
	public boolean isPhysicalSupport;
	public OrientedBoundingBox bbox;
	public ConvexHull hull;
	public CollisionType physicMode = CollisionType.NO_PHYSIC;
	public Quaternion tmpQuaternion = new Quaternion();

	/**
	 * This method is the core of the collisions detection.
	 * 
	 * @param otherBody The body concerned in collisions.
	 * @param targetHull The current hull of the body.
	 * @param targetBbox The bounding box of the body.
	 * @param translation The vector to apply before solving any collision.
	 * @param originAndOffset A vector representing the delta made by the current solving iteration.
	 * @param totalOffset A vector representing the total delta that has been made by all the solving
	 *        iterations.
	 * @return true if the body was in collision with the other body.
	 */
	private boolean rectifyPosition(PhysicBody otherBody, ConvexHull targetHull, OrientedBoundingBox targetBbox, Vector3 translation, Vector3 originAndOffset, Vector3 totalOffset) {
		boolean inCollision = true;
		Vector3 penetration = new Vector3();
		if (targetHull != null) {
			ConvexHull hullTarget = otherBody.getPhysicBound();
			if (targetHull.intersects(hullTarget, false)) {
				penetration.set(targetHull.computePenetration(translation.cpy(), hullTarget));

				// The penetration is made to point against the requested move, so resolving always
				// pushes the body back along its path rather than further through the other body.
				if (penetration.dot(translation) > 0)
					penetration.scl(-1f);

				// Rounding to a 1000 precision keeps small float noise from building up across
				// repeated iterations.
				targetHull.translate(VectorUtils.roundToPrecision(penetration, 1000));

				targetBbox.includePoint(penetration);
			} else
				inCollision = false;
		} else {
			ConvexHull targetBound = otherBody.getPhysicBound();
			if (targetBbox.intersects(targetBound, false)) {

				penetration.set(targetBbox.computePenetration(translation.cpy(), targetBound));

				if (penetration.dot(translation) > 0)
					penetration.scl(-1f);

				targetBbox.includePoint(penetration);
			} else
				inCollision = false;
		}
		// originAndOffset receives the last step only, while totalOffset collects every step; when
		// there is no intersection, penetration stays zero and neither changes.
		originAndOffset.set(penetration);
		totalOffset.add(penetration);

		return inCollision;
	}

	private boolean rectifyPositionRoom(PhysicBody otherBody, OrientedBoundingBox targetbbox, ConvexHull targethull, Vector3 translation, Vector3 totalOffset) {
		OrientedBoundingBox room = otherBody.getWorldBoundingBox();
		Vector3 penetration = new Vector3();
		// intersectsWith returns false when the box sticks out of the room; the penetration it
		// fills is then used to pull the box back inside.
		if (!room.intersectsWith(targetbbox, penetration)) {
			targetbbox.includePoint(VectorUtils.roundToPrecision(penetration, 1000));
			if (targethull != null)
				targethull.translate(penetration);
			// The translation passed in is overwritten with this correction, so the caller sees
			// the latest room push.
			translation.set(penetration);
			totalOffset.add(penetration);
			return true;
		} else
			return false;

	}

	/**
	 * Recherche l'élément existant le plus pertinent et aligne le meuble derrière
	 * @param orientation orientation utilisée pour la recherche du meuble le plus proche
	 * @return le résultat de setBodyPosition
	 */
	public boolean alignBehind(FurnitureObj fo, CollisionType collisionType, Model3D.Orientation orientation, InnerArray<FurnitureObj> ignoreFurnitureList) {
		OrientedBoundingBox bboxSource = getBbox();

		Vector3 size = new Vector3();
		size.set(bboxSource.size);

		if (!SceneController.useProvidedFurniture) {
			CopyOnWriteArrayList<PhysicBody> bodyList = Referencer.getInstance().getBodyList();
			fo = getClosestFurniture(bodyList, new Vector3(), size, new Vector3(), new Vector3(), collisionType, orientation, ignoreFurnitureList);
			if (fo == null)
				return false;
		}
		Vector3 translation = new Vector3();
		if (!ignoreFurnitureList.contains(fo)) {
			OrientedBoundingBox bboxTarget = fo.getBbox();

			// A cast to FurnitureObj is required here; alignment only happens between pieces of
			// the same orientation.
			if (((FurnitureObj) this).orientation != fo.orientation)
				return false;

			Vector3 centroid = new Vector3();
			// The ray from the source centre toward the back of the target finds the point on the
			// source that must meet the target's back face.
			switch (fo.orientation) {
			case wall:
				Vector3 direction = bboxTarget.getAxisY().scl(-1f);
				Ray ray = new Ray(new Vector3().set(bboxSource.centroid), direction);
				bboxSource.intersectRay(ray, centroid);

				translation.set(bboxTarget.centroid).add(direction.cpy().scl(bboxTarget.size.y / 2)).sub(centroid);
				// Only axes along which the target's back direction has a real component (above
				// 0.01) are kept, so wall pieces slide in X/Y only and never move off the wall in
				// Z.
				translation.scl(VectorUtils.isEqualWithin(direction.x, 0, 0.01f) ? 0 : 1, VectorUtils.isEqualWithin(direction.y, 0, 0.01f) ? 0 : 1, 0);

				break;

			case floor:
				direction = bboxTarget.getAxisZ().scl(-1f);
				ray = new Ray(new Vector3().set(bboxSource.centroid), direction);
				bboxSource.intersectRay(ray, centroid);

				translation.set(bboxTarget.centroid).add(direction.cpy().scl(bboxTarget.size.z / 2)).sub(centroid);
				// Floor pieces stay on the floor: Y is always cleared and only X/Z along the back
				// direction are kept.
				translation.scl(VectorUtils.isEqualWithin(direction.x, 0, 0.01f) ? 0 : 1, 0, VectorUtils.isEqualWithin(direction.z, 0, 0.01f) ? 0 : 1);
				break;
			}
			// Targets further than MAGNETISM_DISTANCE (100) are not snapped; a zero translation
			// then makes setBodyPosition return false.
			if (translation.len() > MAGNETISM_DISTANCE)
				translation.scl(0);
		}

		return setBodyPosition(translation, true, collisionType, ignoreFurnitureList);
	}

	private void broadPhase(CopyOnWriteArrayList<PhysicBody> bodyList, ArrayList<PhysicBody> collidablelist, OrientedBoundingBox targetMesh, InnerArray<FurnitureObj> ignoredObjects) {
		for (PhysicBody col : bodyList) {
			if (col != this && (ignoredObjects == null || !((InnerArray) ignoredObjects).contains(col))) {
				OrientedBoundingBox bBoxB = col.getBbox();
				// A room is a candidate only when the box is no longer fully inside it.
				if (col.isARoom()) {
					if (!bBoxB.contains(targetMesh))
						collidablelist.add(col);
				} else {
					float distance = new Vector3().set(targetMesh.centroid).dst(new Vector3().set(bBoxB.centroid));
					float maxdistance = new Vector3().set(targetMesh.size).len() + new Vector3().set(bBoxB.size).len();

					// Non-room bodies are kept when centres are within 1.5 times the summed
					// diagonals; they are inserted at the front, so rooms end up last and are
					// checked after furniture.
					if (distance <= maxdistance * 1.5f)
						collidablelist.add(0, col);
				}
			}
		}
	}

	private FurnitureObj getClosestFurniture(CopyOnWriteArrayList<PhysicBody> bodyList, Vector3 distance, Vector3 size, Vector3 vector, Vector3 shorterTranslation, CollisionType collisionType,
			Model3D.Orientation orientation, InnerArray<FurnitureObj> ignoredObjects) {
		FurnitureObj fo = null;

		// The shortest translation starts at infinity; if it stays infinite, the caller knows
		// nothing was close enough to snap to.
		shorterTranslation.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		for (PhysicBody otherbody : bodyList) {
			distance.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

			if (otherbody != this && !otherbody.isARoom() && !((InnerArray) ignoredObjects).contains(otherbody)) {
				if (otherbody.getPhysicBound() != null) {
					vector.set(otherbody.getPhysicBound().getSize());

					float distanceFromBodies = getPhysicBound().centroid.dst(otherbody.getPhysicBound().centroid);
					float maxDistance = size.len() + vector.len();

					if (distanceFromBodies <= maxDistance * 1.5f)
						distance.set(getPhysicBound().computeClosest(otherbody.getPhysicBound()));
				}
				if (VectorUtils.isFinite(distance)) {

					switch (orientation) {
					case floor:
						// The vertical component for the orientation is dropped so the distance
						// measures only the sliding plane.
						distance.y = 0;
						break;
					case wall:
						distance.z = 0;
						break;
					default:
						break;
					}

					if (distance.len() < MAGNETISM_DISTANCE)
						if (distance.len() < shorterTranslation.len()) {
							// Separations of 1 or less still select the furniture but leave the
							// translation alone, so an already touching piece is not nudged again.
							if (distance.len() > 1)
								shorterTranslation.set(distance);

							fo = (FurnitureObj) otherbody;
						}
				}
			}
		}
		return fo;
	}

	/**
	 * 
	 * @param vertex Receives the vertex of the rotating face concerned by the rotation.
	 * @param partnerVertex Receives the closest point of the partner face to that vertex.
	 * @param startFaceOfRotation Vertices allowing to define the face that should be rotating.
	 * @param endFaceOfRotation Vertices allowing to define the face that should be rotating.
	 * @param startFaceOfRotationPartner Vertices allowing to define the partner face.
	 * @param endFaceOfRotationPartner Vertices allowing to define the partner face.
	 * @param dir An arbitrary direction in the direction of the rotation.
	 * @param anchor A point on the axis of the rotation.
	 */
	public static void getPointConcernedInRotation(Vector3 vertex, Vector3 partnerVertex, Vector3 startFaceOfRotation, Vector3 endFaceOfRotation, Vector3 startFaceOfRotationPartner,
			Vector3 endFaceOfRotationPartner, int dir, Vector3 anchor) {
		Vector3 u = startFaceOfRotationPartner.cpy().sub(anchor);
		// v is the horizontal normal of the rotating face; it is flipped to face the partner, and
		// the face ends are swapped to keep their order consistent.
		Vector3 v = endFaceOfRotation.cpy().sub(startFaceOfRotation).crs(Vector3.Y).nor();
		if (u.dot(v) < 0) {
			v.scl(-1);
			Vector3 copy = new Vector3(startFaceOfRotation);
			startFaceOfRotation.set(endFaceOfRotation);
			endFaceOfRotation.set(copy);
		}

		// on ramene cet vecteur dans le plan de travail
		if (dir == 1)
			v.mul(new Quaternion(Vector3.Y, 1));
		else
			v.mul(new Quaternion(Vector3.Y, -1));

		if (endFaceOfRotation.cpy().sub(startFaceOfRotation).dot(v) > 0)
			vertex.set(startFaceOfRotation);
		else
			vertex.set(endFaceOfRotation);

		partnerVertex.set(getClosestPointSegment(startFaceOfRotationPartner, endFaceOfRotationPartner, vertex));
	}

	/**
	 * @param segmentA
	 * @param segmentB
	 * @param point
	 * @return the end of the segment closest to the point
	 */
	public static Vector3 getClosestPointSegment(Vector3 segmentA, Vector3 segmentB, Vector3 point) {
		float distB = point.dst(segmentA);
		float distC = point.dst(segmentB);
		// On equal distances segmentA is returned; the result is one of the given vectors, not a
		// copy.
		if (distB > distC)
			return segmentB;
		else
			return segmentA;
	}

	/**
	 * Compute the maximum rotation angle before the moving mesh hits the static one
	 * @param meshMoving
	 * @param meshStatic
	 * @param dir
	 * @param axis
	 * @return
	 */
	public static float getMaxAngle(OrientedBoundingBox meshMoving, OrientedBoundingBox meshStatic, int dir, Vector3 axis) {
		Vector3 intersectionRay = new Vector3();
		Vector3 centerA = new Vector3().set(meshMoving.centroid);
		Vector3 centerB = new Vector3().set(meshStatic.centroid);
		Vector3 bestPoint = null;

		{ // Recherche du point le plus proche
			float bestDistance = Float.POSITIVE_INFINITY;
			// The corner of the moving box nearest the static box centre is taken as the likely
			// first contact.
			Vector3[] points = meshMoving.getCornerCopies();
			for (Vector3 point : points) {
				float currentDistance = meshStatic.centroid.dst(point);
				if (currentDistance < bestDistance) {
					bestPoint = point;
					bestDistance = currentDistance;
				}
			}
		}

		// Récupération du point le plus proche de l'objet STATIQUE
		Vector3 pointB = meshStatic.nearestCorner(bestPoint);

		// Vecteur A vers B
		Vector3 vMove = centerB.cpy().sub(centerA);

		Ray rayA = new Ray(centerA, vMove);
		meshMoving.intersectRay(rayA, intersectionRay);

		Vector3 pointA = new Vector3(bestPoint);

		Face face1 = meshMoving.getFace(intersectionRay);

		// Point le plus proche vers B
		rayA.set(bestPoint, centerB.cpy().sub(bestPoint));
		meshStatic.intersectRay(rayA, intersectionRay);

		// Récupération de la face touchée
		Face face2 = meshStatic.getFace(intersectionRay);

		if (face2 != Face.FACE_ERROR && face1 != Face.FACE_ERROR) {
			// Récupération des vecteurs qui englobent les faces du mesh 2
			Vector3 colBPoint2 = meshStatic.getAdjacentVertex(pointB, face2, axis);

			// Récupération des vecteurs qui englobent les faces du mesh 1
			Vector3 colBPoint1 = meshMoving.getAdjacentVertex(pointA, face1, axis);

			if (colBPoint2 == null || colBPoint1 == null)
				return 0;

			// Remise à zéro de la hauteur (projection dans le plan)
			pointB.sub(axis.cpy().scl(pointB));
			pointA.sub(axis.cpy().scl(pointA));
			colBPoint2.sub(axis.cpy().scl(colBPoint2));
			colBPoint1.sub(axis.cpy().scl(colBPoint1));
			// The centre is projected into the plane as well.
			centerA.sub(axis.cpy().scl(centerA));

			Vector3 targetCorner1 = new Vector3();
			Vector3 targetCorner2 = new Vector3();
			getPointConcernedInRotation(targetCorner1, targetCorner2, pointA, colBPoint1, pointB, colBPoint2, dir, centerA);

			// The smaller of the two contact angles is the limit; either side returns infinity
			// when its contact point lies off the segment.
			float angle1 = getAngleSegmentCircle(pointB, colBPoint2, centerA, targetCorner1);
			float angle2 = getAngleSegmentCircle(pointA, colBPoint1, centerA, targetCorner2);

			return Math.min(angle1, angle2);

		} else
			return 0;
	}

	/**
	 * Return the angle between the circle focus and the intersection of a segment with the circle.
	 * 
	 * @param pointA Point of the segment.
	 * @param pointB Point (1) of the segment.
	 * @param circleOrigin Center of the circle
	 * @param circleFocus Point on the circle
	 */
	public static float getAngleSegmentCircle(Vector3 pointA, Vector3 pointB, Vector3 circleOrigin, Vector3 circleFocus) {
		Vector3 projectionSegment = VectorUtils.projectOntoLine(pointA, pointB, circleOrigin);
		Vector3 projectionSegmentKeepNorm = projectionSegment.cpy().sub(circleOrigin);
		Vector3 halfseg = pointA.cpy().sub(pointB);
		float radius = circleOrigin.dst(circleFocus);
		// The half chord follows Pythagoras: radius 5 and projection distance 3 give a half length
		// of 4; if the distance exceeds the radius the root is NaN.
		float halfsegmentLength = (float) Math.sqrt(radius * radius - projectionSegmentKeepNorm.len() * projectionSegmentKeepNorm.len());
		halfseg.setLength(halfsegmentLength);
		Vector3 focusVector = circleFocus.cpy().sub(projectionSegment);

		if (halfseg.dot(focusVector) < 0)
			halfseg.scl(-1);

		Vector3 intersection = circleOrigin.cpy().add(projectionSegmentKeepNorm).add(halfseg);
		Vector3 lineVector = pointB.cpy().sub(pointA);
		Vector3 intersectionVector = intersection.cpy().sub(pointA);

		// The intersection counts only if it lies between pointA and pointB along the segment
		// direction.
		boolean targetInSegment = lineVector.len() >= intersectionVector.len() && lineVector.isCollinear(intersectionVector);
		targetInSegment = targetInSegment && !lineVector.isCollinearOpposite(intersectionVector);
		if (!targetInSegment)
			return Float.POSITIVE_INFINITY;

		Vector3 vCircleFocus = circleFocus.cpy().sub(circleOrigin).nor();

		float dot = intersection.sub(circleOrigin).nor().dot(vCircleFocus);
		float angle = (float) Math.acos(dot) * MathUtils.radiansToDegrees;

		// A NaN from rounding or a missing intersection becomes 0, which blocks the rotation
		// instead of allowing it.
		if (Float.isNaN(angle))
			return 0;
		return angle;
	}

	/**
	 * Compute the maximum rotation angle before the moving mesh leaves the room
	 * @param meshMoving
	 * @param room
	 * @param penetration Penetration vector given by the room, normalized in place.
	 * @param dir Direction of the rotation.
	 * @param axis Axis of the rotation.
	 * @return
	 */
	public static float getRoomMaxAngle(OrientedBoundingBox meshMoving, OrientedBoundingBox room, Vector3 penetration, int dir, Vector3 axis) {
		Vector3 intersectionRay = new Vector3();
		Vector3 centerA = new Vector3().set(meshMoving.centroid);
		Vector3 pointB = room.nearestCorner(centerA);
		Vector3 pointA = meshMoving.nearestCorner(pointB);
		// nor() normalises the caller's penetration vector in place; only exact unit X, Y or Z
		// directions are handled, and anything else returns 0.
		Vector3 direction = penetration.nor();
		Face[] candidateFaces = new Face[2];
		Face roomFace;

		// Choix des faces de la pièce selon l'axe de pénétration
		if (direction.equals(Vector3.X)) {
			candidateFaces[0] = Face.FACE_X_NEG;
			candidateFaces[1] = Face.FACE_X_POS;
			roomFace = room.findFace(pointB, candidateFaces);
		} else if (direction.equals(Vector3.Y)) {
			candidateFaces[0] = Face.FACE_Y_NEG;
			candidateFaces[1] = Face.FACE_Y_POS;
			roomFace = room.findFace(pointB, candidateFaces);
		} else {
			if (!direction.equals(Vector3.Z))
				return 0;
			candidateFaces[0] = Face.FACE_Z_NEG;
			candidateFaces[1] = Face.FACE_Z_POS;
			roomFace = room.findFace(pointB, candidateFaces);
		}

		// A negative room face turns the search direction around so the ray hits the moving box
		// face turned toward that wall.
		if (roomFace == Face.FACE_X_NEG || roomFace == Face.FACE_Y_NEG || roomFace == Face.FACE_Z_NEG)
			direction.scl(-1f);

		meshMoving.intersectRay(new Ray(centerA, direction), intersectionRay);
		Face movingFace = meshMoving.getFace(intersectionRay);

		if (roomFace != Face.FACE_ERROR && movingFace != Face.FACE_ERROR) {
			Vector3 roomCorner = room.getAdjacentVertex(pointB, roomFace, axis);
			Vector3 movingCorner = meshMoving.getAdjacentVertex(pointA, movingFace, axis);

			if (roomCorner == null || movingCorner == null)
				return 0;

			// Remise à zéro de la hauteur (projection dans le plan)
			pointB.sub(axis.cpy().scl(pointB));
			pointA.sub(axis.cpy().scl(pointA));
			roomCorner.sub(axis.cpy().scl(roomCorner));
			movingCorner.sub(axis.cpy().scl(movingCorner));
			centerA.sub(axis.cpy().scl(centerA));

			Vector3 targetCorner1 = new Vector3();
			Vector3 targetCorner2 = new Vector3();
			getPointConcernedInRotation(targetCorner1, targetCorner2, pointA, movingCorner, pointB, roomCorner, dir, centerA);

			float angle1 = getAngleSegmentCircle(pointB, roomCorner, centerA, targetCorner1);
			float angle2 = getAngleSegmentCircle(pointA, movingCorner, centerA, targetCorner2);

			return Math.min(angle1, angle2);
		} else
			return 0;
	}

	/**
	 * Method used to make the body apply his own magnetism
	 * @return the closest furniture found, or null
	 */
	public FurnitureObj applyMagnetism(CollisionType collisionType, Model3D.Orientation orientation, InnerArray<FurnitureObj> ignoreFurnitureList) {
		FurnitureObj fo = null;
		Vector3 distance = new Vector3();
		Vector3 size = new Vector3();
		size.set(getPhysicBound().getSize());
		CopyOnWriteArrayList<PhysicBody> bodyList = Referencer.getInstance().getBodyList();
		Vector3 vector = new Vector3();
		Vector3 shorterTranslation = new Vector3();
		fo = getClosestFurniture(bodyList, distance, size, vector, shorterTranslation, collisionType, orientation, ignoreFurnitureList);
		// The body is moved only when some furniture within magnetism range was farther than 1
		// away.
		if (VectorUtils.isFinite(shorterTranslation))
			setBodyPosition(shorterTranslation, true, collisionType, ignoreFurnitureList);
		return fo;
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		if (isPhysicalBody())
			unRefBody();
	}

	public ConvexHull getHull(Vector3 pos, Quaternion rotation) {
		// The hull is rebuilt at unit scale from pos and rotation, then re-centred on pos.
		ConvexHull theco = getObjectHull().transform(new Matrix4(pos, rotation, new Vector3(1f, 1f, 1f)));
		theco.setCenter(pos);
		return theco;
	}

	public CollisionType getPhysicMode() {
		return physicMode;
	}

	public ConvexHull getPhysicBound() {
		switch (physicMode) {
		case HULL_COLLISION:
			return getHull();
		case BOX_COLLISION:
			return getBbox();
		case NO_PHYSIC:
		default:
			return getBbox();
		}
	}

	public OrientedBoundingBox getBbox() {
		// A null box or one with no volume is rebuilt from the world bounds on demand.
		if (bbox == null || !bbox.hasVolume())
			this.bbox = getWorldBoundingBox();
		return bbox;
	}

	public ConvexHull getHull() {
		if (hull == null)
			hull = getHull(getPosition(), getRotation());
		return hull;
	}

	public boolean isPhysicalBody() {
		return physicMode != CollisionType.NO_PHYSIC;
	}

	public boolean isPhysicalSupport() {
		return isPhysicalSupport;
	}

	public void refBody() {
		Referencer.addBody(this);
	}

	@Override
	public void remove() {
		// Clearing both bounds makes the next getBbox or getHull call rebuild them.
		bbox = null;
		hull = null;
	}

	@Override
	public void resetBounding() {
		if (isPhysicalBody()) {
			bbox = getWorldBoundingBox();
			refBody();
			if (physicMode == CollisionType.HULL_COLLISION) {
				hull = getHull(getPosition(), getRotation());
			}
		}
	}

	/**
	 * Translate l'objet et corrige sa position en cas de collision, ou annule la translation si elle ne peut pas être corrigée
	 * @param translation valeur de la translation à faire
	 * @param recompute Recalculer les bbox
	 * @param collisionType type de collision utilisé
	 * @param ignoreFurnitureList meubles ignorés
	 * @return true si la position a été corrigée ou annulée
	 */
	public boolean setBodyPosition(Vector3 translation, boolean recompute, CollisionType collisionType, InnerArray<FurnitureObj> ignoreFurnitureList) {
		Vector3 totalOffset = new Vector3();
		ArrayList<PhysicBody> collidableList;
		if (!translation.isZero()) {
			setPosition(translation.x, translation.y, translation.z, recompute);

			CopyOnWriteArrayList<PhysicBody> bodyList = Referencer.getInstance().getBodyList();
			collidableList = new ArrayList<>();
			// Corrections are applied to a copy of the box so the body's own bbox stays unchanged
			// until the final setPosition.
			OrientedBoundingBox targetMesh = getBbox().copy();
			broadPhase(bodyList, collidableList, targetMesh, ignoreFurnitureList);

			// With nothing nearby, no correction is made and false is returned, but the body has
			// already been moved by setPosition above.
			if (collidableList.isEmpty())
				return false;

			Vector3 originAndOffset = new Vector3();
			int iteration = 0;

			boolean isCorrected = true;

			ConvexHull hull = null;

			if (collisionType == CollisionType.HULL_COLLISION)
				hull = getHull().copy();

			OrientedBoundingBox bbox = targetMesh;

			while (isCorrected && iteration < MAX_ITERATION) {
				// The inner pass runs only while the requested translation is larger than 0.01 per
				// axis; otherwise iterations are counted without any correction, so the loop
				// simply runs out to MAX_ITERATION.
				if (!translation.epsilonEquals(Vector3.Zero, 0.01f)) {
					// Each body overwrites isCorrected, so only the result for the last body in
					// collidableList decides whether another iteration runs.
					for (PhysicBody otherbody : collidableList)
						if (otherbody.isARoom())
							isCorrected = rectifyPositionRoom(otherbody, bbox, hull, originAndOffset, totalOffset);
						else
							isCorrected = rectifyPosition(otherbody, hull, bbox, translation, originAndOffset, totalOffset);
				}
				iteration++;
			}

			// A correction longer than 1.5 times the requested move counts as unsolvable: with a
			// move of length 10, any total offset above 15 undoes the move instead of accepting
			// it.
			if (totalOffset.len() > translation.len() * 1.5f) {
				translation.scl(-1);
				setPosition(translation.x, translation.y, translation.z, true);
				return true;
			}

			// loop done, position retrieved, now make sure the move won't cause collision
			collidableList.clear();
			broadPhase(bodyList, collidableList, bbox, ignoreFurnitureList);
			for (PhysicBody otherbody : collidableList) {
				if (otherbody.isARoom()) {
					if (!otherbody.getBbox().contains(bbox)) {
						translation.scl(-1);
						setPosition(translation.x, translation.y, translation.z, true);
						return true;
					}
				} else if (collisionType == CollisionType.HULL_COLLISION) {
					if (hull.intersects(otherbody.getPhysicBound(), false)) {
						translation.scl(-1);
						setPosition(translation.x, translation.y, translation.z, true);
						return true;
					}
				} else if (bbox.intersects(otherbody.getPhysicBound(), false)) {
					translation.scl(-1);
					setPosition(translation.x, translation.y, translation.z, true);
					return true;
				}
			}

			// Components that the caller did not ask to move are dropped from the correction, so a
			// horizontal drag never shifts the body on Y or Z.
			if (translation.y == 0)
				totalOffset.y = 0;
			if (translation.z == 0)
				totalOffset.z = 0;
			setPosition(totalOffset.x, totalOffset.y, totalOffset.z, true);
			// The return value is true only when more than one iteration ran, which with a
			// non-trivial translation is always the case here.
			return iteration > 1;
		}
		return false;
	}

	/**
	 * Tourne (correctement)
	 * @param axis axe de la rotation
	 * @param angle valeur de la rotation
	 * @param recompute Recalculer les bbox
	 * @param origin rotation autour d'un point
	 * @return l'angle finalement appliqué
	 */
	public float setBodyRotation(Vector3 axis, float angle, boolean recompute, Vector3 origin, InnerArray<FurnitureObj> ignoreFurnitureList) {
		int sign;
		// Zero is treated as a negative rotation.
		if (angle > 0)
			sign = 1;
		else
			sign = -1;

		boolean findRotation = false;

		CopyOnWriteArrayList<PhysicBody> bodyList = Referencer.getInstance().getBodyList();

		Array<PhysicBody> collidableList = new Array<PhysicBody>();

		// On ramène la bbox (target mesh) à la hauteur des autres
		OrientedBoundingBox targetBbox = new OrientedBoundingBox();

		for (PhysicBody body : bodyList)
			if (body != this && !((InnerArray) ignoreFurnitureList).contains(body))
				collidableList.add(body);


		for (PhysicBody others : collidableList) {
			OrientedBoundingBox otherBbox = others.getBbox();

			// The box is reset from the body's current box for each body, so the tests do not
			// stack rotations.
			targetBbox.copyFrom(getBbox());

			targetBbox.rotateAround(origin, tmpQuaternion.set(axis, angle));
			// Lowering by the base offset brings the rotated box down to the level of the other
			// bodies' boxes.
			Vector3 decal = new Vector3(0f, -getOffsetBasePos().y, 0f);
			targetBbox.centroid.add(decal.x, decal.y, decal.z);
			targetBbox.updateCorners();

			if (otherBbox.hasVolume()) {
				boolean roomCollision = false;

				if (others.isARoom()) {
					Vector3 penetratVector = new Vector3();
					// Still inside the room, so no limit applies; otherwise the turn is limited to
					// stay in it.
					if (otherBbox.intersectsWith(targetBbox, penetratVector))
						roomCollision = false;
					else {
						float angleRotate = getRoomMaxAngle(getBbox(), otherBbox, penetratVector, sign, axis);

						roomCollision = true;
						angle = angleRotate;
						findRotation = true;
					}
				} else if (targetBbox.intersects(otherBbox, false)) {
					float angleRotate = getMaxAngle(getBbox(), otherBbox, sign, axis);

					roomCollision = true;
					angle = angleRotate;
					findRotation = true;
				}

				if (roomCollision) {
					int angleSign;
					if (angle >= 0)
						angleSign = 1;
					else
						angleSign = -1;
					// Limits under ROTATION_MARGIN (2 degrees) or infinite ones give no rotation.
					if (Math.abs(angle) < ROTATION_MARGIN || Float.isInfinite(angle))
						angle = 0;
					if (sign != angleSign)
						angle = angle * -1;

					// The limited rotation is applied at once and undone if the body still
					// overlaps; several colliders can each rotate the body.
					rotateAround(axis, angle, origin, recompute);
					if (getBbox().intersects(otherBbox, false)) {
						rotateAround(axis, -angle, origin, recompute);
						angle = 0f;
					}
				}
			}
		}
		// With no collider found, the full requested angle is applied once.
		if (!findRotation)
			rotateAround(axis, angle, origin, recompute);
		return angle;
	}

	public void setPhysicMode(CollisionType physicMode) {
		// Turning physics off removes the body from the shared list while it still counts as
		// physical, and turning it on rebuilds the bounds before the body is added to the list.
		if (physicMode == CollisionType.NO_PHYSIC)
			unRefBody();
		this.physicMode = physicMode;
		if (isPhysicalBody()) {
			updateBounding(true, false);
			refBody();
		}
	}

	public void setPhysicalSupport(boolean isPhysicalSupport) {
		this.isPhysicalSupport = isPhysicalSupport;
		// A support must collide, so box collision is turned on when no physics is set.
		if (isPhysicalSupport && !isPhysicalBody())
			setPhysicMode(CollisionType.BOX_COLLISION);
	}

	public void unRefBody() {
		// Because of this check, switching the mode to NO_PHYSIC before calling this leaves the
		// body in the shared list.
		if (isPhysicalBody())
			Referencer.removeBody(this);
	}

	@Override
	public void updateBounding(boolean rotate, boolean recursive) {
		switch (physicMode) {
		case HULL_COLLISION:
			if (bbox != null && !recursive) {
				// The existing box is moved to the current position instead of rebuilt; a
				// recursive update rebuilds it from the world bounds.
				bbox.includePoint(getPosition().cpy().sub(bbox.getCenter()));
				bbox.offset.set(getPosition());
				if (rotate)
					bbox.rotate(mat.getRotation(new Quaternion()));
			} else {
				bbox = getWorldBoundingBox();
				bbox.offset.set(getPosition());
			}
			// Rooms never get a hull; they collide only through their box.
			if (!isARoom()) {
				if (hull == null)
					hull = getHull(getWorldPosition(), getRotation());
				else {
					hull.translate(getWorldPosition().cpy().sub(hull.getCenter()));
					hull.setCenter(getWorldPosition());
					if (rotate)
						hull.rotate(mat.getRotation(new Quaternion()));
				}
			}
			break;
		case BOX_COLLISION:
			if (bbox != null && !recursive) {
				bbox.includePoint(getPosition().cpy().sub(bbox.getCenter()));
				bbox.offset.set(getPosition());
				if (rotate)
					bbox.rotate(mat.getRotation(new Quaternion()));
			} else {
				bbox = getWorldBoundingBox();
				bbox.offset.set(getPosition());
			}

			// Box and no-physics modes drop the hull, so getHull rebuilds it later if needed.
			if (hull != null)
				hull = null;

			break;
		case NO_PHYSIC:
		default:
			if (hull != null)
				hull = null;
			break;
		}
	}
}
