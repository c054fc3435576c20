/*
 * Builds the parts of a profile door for one structure variant: 10-thick panels, support objects
 * between them, anchor points taken from the panels, and two wheel components. All work happens in
 * the constructor. It stores the dimensions, margin, material and shape first, because every
 * switch branch and the helper addSlatGroup read those fields. Each branch stacks or splits panels
 * around a center at zero, rotates them -90 degrees about X, and fills a local list that becomes
 * parts only after the switch. Supports span width minus the doubled margin, and the wheels are
 * placed last from the same width, height and margin.
 */
package app.cupboard.profile;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;

import d.a.e.a.array.InnerArray;
import app.common.scene.PanelAnchors;
import app.math.vector.vec3.Vector32;
import app.scene.objects.ComponentObj;
import app.scene.objects.FurnitureObj;
import app.scene.objects.Panel;
import asset.AssetDescriptor2.MaterialDescriptor;
import engine.loading.params.Hash;

public class ProfileLayout {
	/**
	 * Panels and supports from the chosen branch, in the order that branch added them.
	 * STRUCT_TEMPO and STRUCT_PIANO leave it empty when their height check fails, as does any
	 * variant with no case.
	 */
	public InnerArray<SimpleObj> parts;
	/**
	 * Holds exactly two wheel components, left then right.
	 */
	public InnerArray<SimpleObj> wheels;
	/**
	 * Stores twice the margin passed in. Supports use width - margin, while the wheels and
	 * STRUCT_ATELIER splits use margin / 2, which is the margin as passed.
	 */
	public final float margin;
	/**
	 * Filled by PanelAnchors.collect in the order each branch calls it. STRUCT_ATELIER collects
	 * only from its bottom panel, and STRUCT_TEMPO and STRUCT_PIANO collect nothing.
	 */
	public InnerArray<Vector3> anchors;
	public final float width;
	public final float height;
	public final InnerArray<Vector32> material;
	/**
	 * Chooses the branch of the switch below.
	 */
	public final CupboardDoor.DoorStructure variant;
	public final CupboardFrame shape;

	public ProfileLayout(
		FurnitureObj iFurniture,
		CupboardFrame shapeIn,
		float widthIn,
		float heightIn,
		CupboardDoor.DoorStructure variantIn,
		InnerArray<Vector32> materialIn,
		float marginIn
	) {
		shape = shapeIn;
		variant = variantIn;
		width = widthIn;
		height = heightIn;
		// Doubled here, so every later use of margin sees the doubled value.
		margin = marginIn * 2;
		material = materialIn;
		// Created before the switch because the branches collect into it directly.
		anchors = new InnerArray<>(16);
		InnerArray<SimpleObj> iParts = new InnerArray<>(16);
		// The layout is chosen by the variant.
		switch (variant) {
		case STRUCT_PLEIN:
		{
			// Single panel covering the full width and height.
			final Panel lPlank = new Panel(iFurniture, width, 10, height, shape.settings.colorMaterials.get(0));
			lPlank.setRotation(Vector3.X, -90, true);
			iParts.add(lPlank);
			PanelAnchors.collect(lPlank, anchors);
			break;
		}
		case STRUCT_2H:
		{
			// Three equal panels with two gaps of 10 fill the height, since 3u + 20 = height. For
			// height 2020, u = 673.33 and the centers are -683.33, 0 and 683.33.
			final float unitHeight = (height - 20) / 3;
			final Panel railBack = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(0));
			final Panel railFront = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(1));
			final Panel railBottom = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(2));
			// An offset of u + 10 leaves a gap of exactly 10 between neighbouring panels.
			railBottom.setPosition(0, -unitHeight - 10, 0, true);
			railBack.setPosition(0, unitHeight + 10, 0, true);
			iParts.add(railBack);
			iParts.add(railFront);
			iParts.add(railBottom);
			railBack.setRotation(Vector3.X, -90, true);
			railFront.setRotation(Vector3.X, -90, true);
			railBottom.setRotation(Vector3.X, -90, true);
			final AmbientOcclusionObj supportLeft = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			final AmbientOcclusionObj supportRight = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			// Each support sits at +-(u + 10) / 2, the middle of a gap. A panel edge at u / 2 plus
			// half the gap of 10 gives this value.
			supportLeft.setPosition(0, -(unitHeight + 10) / 2, 0, true);
			supportRight.setPosition(0, (unitHeight + 10) / 2, 0, true);
			supportLeft.setRotation(Vector3.Y.cpy(), -90, true);
			supportRight.setRotation(Vector3.Y.cpy(), -90, true);
			iParts.add(supportRight);
			iParts.add(supportLeft);
			PanelAnchors.collect(railBack, anchors);
			PanelAnchors.collect(railFront, anchors);
			PanelAnchors.collect(railBottom, anchors);
			break;
		}
		case STRUCT_3H:
		{
			// Four panels with three gaps of 10 fill the height (4u + 30). For height 2030, u =
			// 500 and the centers are -765, -255, 255 and 765, which leaves gaps at -510, 0 and
			// 510.
			final float unitHeight = (height - 30) / 4;
			final Panel railTop = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(0));
			final Panel railTopMiddle = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(1));
			final Panel railBottomMiddle = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(2));
			final Panel railBottom = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(3));
			railBottom.setPosition(0, -3 * unitHeight / 2 - 15, 0, true);
			railBottomMiddle.setPosition(0, -unitHeight / 2 - 5, 0, true);
			railTopMiddle.setPosition(0, unitHeight / 2 + 5, 0, true);
			railTop.setPosition(0, 3 * unitHeight / 2 + 15, 0, true);
			iParts.add(railTop);
			iParts.add(railTopMiddle);
			iParts.add(railBottomMiddle);
			iParts.add(railBottom);
			railTop.setRotation(Vector3.X, -90, true);
			railTopMiddle.setRotation(Vector3.X, -90, true);
			railBottomMiddle.setRotation(Vector3.X, -90, true);
			railBottom.setRotation(Vector3.X, -90, true);
			final AmbientOcclusionObj supportLeft = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			final AmbientOcclusionObj supportLeftMiddle = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			final AmbientOcclusionObj supportRightMiddle = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			// Supports go at +-(u + 10), the centers of the outer gaps. supportLeftMiddle gets no
			// position call.
			supportRightMiddle.setPosition(0, -(unitHeight + 10), 0, true);
			supportLeft.setPosition(0, unitHeight + 10, 0, true);
			supportLeft.setRotation(Vector3.Y.cpy(), -90, true);
			supportLeftMiddle.setRotation(Vector3.Y.cpy(), -90, true);
			supportRightMiddle.setRotation(Vector3.Y.cpy(), -90, true);
			iParts.add(supportLeft);
			iParts.add(supportLeftMiddle);
			iParts.add(supportRightMiddle);
			PanelAnchors.collect(railBottom, anchors);
			PanelAnchors.collect(railBottomMiddle, anchors);
			PanelAnchors.collect(railTopMiddle, anchors);
			PanelAnchors.collect(railTop, anchors);
			break;
		}
		case STRUCT_TEMPO:
		{
			final float legsHeight = 170;
			final float mixedMargin = 10;
			// Parts are added only when the height leaves room for the fixed 170 and 1033
			// sections and the two gaps. Below 1223 this layout has no parts and no anchors.
			if (height >= legsHeight + 2 * mixedMargin + 1033) {
				// The middle section is 170 and the bottom section is 1033, with gaps of 10. The
				// top panel takes whatever height remains.
				addSlatGroup(iFurniture, mixedMargin, iParts, legsHeight, 1033);
			}
			break;
		}
		case STRUCT_PIANO:
		{
			final float minimalSlatHeight = .36f;
			// The bottom section is 36% of the height, so this holds only for height >= 500.
			// For example, height 1000 gives a bottom section of 360.
			if (height >= 300 + 2 * 10 + minimalSlatHeight * height) {
				// The middle section is fixed at 300 and the bottom section is 36% of the height.
				addSlatGroup(iFurniture, 10, iParts, 300, minimalSlatHeight * height);
			}
			break;
		}
		case STRUCT_MEZZO:
		{
			// Top and bottom panels are u high and the middle one is 2u, with two gaps of 10 (4u +
			// 20 = height). For height 2020, u = 500, the middle panel spans -500..500 and the
			// outer panels are centered at +-760.
			final float unitHeight = (height - 20) / 4;
			final Panel top = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(0));
			final Panel middle = new Panel(iFurniture, width, 10, unitHeight * 2, shape.settings.colorMaterials.get(1));
			final Panel bottom = new Panel(iFurniture, width, 10, unitHeight, shape.settings.colorMaterials.get(0));
			bottom.setPosition(0, -unitHeight * 1.5f - 10, 0, true);
			top.setPosition(0, unitHeight * 1.5f + 10, 0, true);
			iParts.add(top);
			iParts.add(middle);
			iParts.add(bottom);
			top.setRotation(Vector3.X, -90, true);
			middle.setRotation(Vector3.X, -90, true);
			bottom.setRotation(Vector3.X, -90, true);
			final AmbientOcclusionObj supportTop = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			final AmbientOcclusionObj supportBottom = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			// (2u + 10) / 2 = u + 5 is the middle of each gap between the middle panel and an
			// outer panel.
			supportBottom.setPosition(0, -(unitHeight * 2 + 10) / 2, 0, true);
			supportTop.setPosition(0, (unitHeight * 2 + 10) / 2, 0, true);
			supportBottom.setRotation(Vector3.Y.cpy(), -90, true);
			supportTop.setRotation(Vector3.Y.cpy(), -90, true);
			iParts.add(supportTop);
			iParts.add(supportBottom);
			PanelAnchors.collect(top, anchors);
			PanelAnchors.collect(middle, anchors);
			PanelAnchors.collect(bottom, anchors);
			break;
		}
		case STRUCT_ATELIER:
		{
			int numberOfCompartments;
			// Widths below 750 get two side-by-side compartments, and wider doors get three.
			if (width < 750) {
				numberOfCompartments = 2;
			} else {
				numberOfCompartments = 3;
			}
			// Derived from the height, not the width. For height 1020, u = 500: the upper panels
			// span 0..500 and the bottom panel spans -510..-10.
			final float unitWidth = (height - 20) / 2;
			switch (numberOfCompartments) {
			case 2:
				// Each half is width / 2 minus the margin as passed, centered at +-width / 4.
				final Panel leftSplit = new Panel(iFurniture, width / 2 - margin / 2, 10, unitWidth, shape.settings.colorMaterials.get(1));
				final Panel rightSplit = new Panel(iFurniture, width / 2 - margin / 2, 10, unitWidth, shape.settings.colorMaterials.get(1));
				leftSplit.setPosition(width / 4, unitWidth / 2, 0, true);
				rightSplit.setPosition(-(width / 4), unitWidth / 2, 0, true);
				iParts.add(leftSplit);
				iParts.add(rightSplit);
				leftSplit.setRotation(Vector3.X, -90, true);
				rightSplit.setRotation(Vector3.X, -90, true);
				// A single support between the two halves. It is rotated about Y and then about X.
				final AmbientOcclusionObj supportSplit = new AmbientOcclusionObj(iFurniture, unitWidth, 0, material, null, shape.settings.colorMaterials.get(0), false, null);
				supportSplit.setPosition(0, 5, 0, false);
				supportSplit.setRotation(Vector3.Y.cpy(), -90, true);
				supportSplit.setRotation(Vector3.X.cpy(), -90, true);
				iParts.add(supportSplit);
				break;
			case 3:
				// Three thirds, each width / 3 minus the margin as passed, centered at -width / 3,
				// 0 and width / 3.
				final Panel left = new Panel(iFurniture, width / 3 - margin / 2, 10, unitWidth, shape.settings.colorMaterials.get(1));
				final Panel middle = new Panel(iFurniture, width / 3 - margin / 2, 10, unitWidth, shape.settings.colorMaterials.get(1));
				final Panel right = new Panel(iFurniture, width / 3 - margin / 2, 10, unitWidth, shape.settings.colorMaterials.get(1));
				left.setPosition(width / 3, unitWidth / 2, 0, true);
				middle.setPosition(0, unitWidth / 2, 0, true);
				right.setPosition(-width / 3, unitWidth / 2, 0, true);
				iParts.add(left);
				iParts.add(middle);
				iParts.add(right);
				left.setRotation(Vector3.X, -90, true);
				middle.setRotation(Vector3.X, -90, true);
				right.setRotation(Vector3.X, -90, true);
				final AmbientOcclusionObj leftSupport = new AmbientOcclusionObj(iFurniture, unitWidth, 0, material, null, shape.settings.colorMaterials.get(0), false, null);
				leftSupport.setPosition(-width / 6, 3.3333333f, 0, false);
				leftSupport.setRotation(Vector3.Y.cpy(), -90, true);
				leftSupport.setRotation(Vector3.X.cpy(), -90, true);
				iParts.add(leftSupport);
				final AmbientOcclusionObj rightSupport = new AmbientOcclusionObj(iFurniture, unitWidth, 0, material, null, shape.settings.colorMaterials.get(0), false, null);
				rightSupport.setPosition(width / 6, 6.6666665f, 0, false);
				rightSupport.setRotation(Vector3.Y.cpy(), -90, true);
				rightSupport.setRotation(Vector3.X.cpy(), -90, true);
				iParts.add(rightSupport);
				break;
			}
			// Both compartment counts share this bottom panel and front support. Anchors are
			// collected only from this panel.
			final Panel bottom = new Panel(iFurniture, width, 10, unitWidth, shape.settings.colorMaterials.get(0));
			bottom.setPosition(0, -unitWidth / 2 - 10, 0, true);
			iParts.add(bottom);
			bottom.setRotation(Vector3.X, -90, true);
			final AmbientOcclusionObj supportFront = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.colorMaterials.get(0), false, null);
			// y = -5 is the middle of the gap between the bottom panel's top edge at -10 and the
			// upper panels' lower edge at 0.
			supportFront.setPosition(0, -5, 0, true);
			supportFront.setRotation(Vector3.Y.cpy(), -90, true);
			iParts.add(supportFront);
			PanelAnchors.collect(bottom, anchors);
			break;
		}
		case STRUCT_MELI:
		{
			// Splits the width instead of the height: a left panel u - 10 wide and a right panel
			// 3u wide. For width 1020, u = 250: the left panel (240) is centered at -387.5 and the
			// right panel (750) at 127.5, leaving a gap of 20 between them.
			final float unitWidth = (width - 20) / 4;
			final Panel railLeft = new Panel(iFurniture, unitWidth - 10, 10, height, shape.settings.colorMaterials.get(0));
			final Panel railRight = new Panel(iFurniture, unitWidth * 3, 10, height, shape.settings.colorMaterials.get(1));
			railLeft.setPosition(-(width / 4) * 1.5f - 5, 0, 0, true);
			railRight.setPosition((width / 4) / 2, 0, 0, true);
			iParts.add(railLeft);
			iParts.add(railRight);
			railLeft.setRotation(Vector3.X, -90, true);
			railRight.setRotation(Vector3.X, -90, true);
			// A vertical support as long as the height, moved to x = -width / 4 and y = -height /
			// 2, then rotated about Y and X.
			final AmbientOcclusionObj supportBack = new AmbientOcclusionObj(iFurniture, height, 0, material, null, shape.settings.railsMaterial, false, null);
			supportBack.setPosition(-width / 4, -height / 2, 0, false);
			supportBack.setRotation(Vector3.Y.cpy(), -90, true);
			supportBack.setRotation(Vector3.X.cpy(), -90, true);
			iParts.add(supportBack);
			PanelAnchors.collect(railRight, anchors);
			PanelAnchors.collect(railLeft, anchors);
			break;
		}
		case STRUCT_MELO:
		{
			// Mirror of STRUCT_MELI: the x positions flip sign and the two color materials swap.
			final float unitWidth = (width - 20) / 4;
			final Panel railLeft = new Panel(iFurniture, unitWidth - 10, 10, height, shape.settings.colorMaterials.get(1));
			final Panel railRight = new Panel(iFurniture, unitWidth * 3, 10, height, shape.settings.colorMaterials.get(0));
			railLeft.setPosition(width / 4 * 1.5f + 5, 0, 0, true);
			railRight.setPosition(-width / 4 / 2, 0, 0, true);
			iParts.add(railLeft);
			iParts.add(railRight);
			railLeft.setRotation(Vector3.X, -90, true);
			railRight.setRotation(Vector3.X, -90, true);
			final AmbientOcclusionObj supportBack = new AmbientOcclusionObj(iFurniture, height, 0, material, null, shape.settings.railsMaterial, false, null);
			supportBack.setPosition(width / 4, -height / 2, 0, false);
			supportBack.setRotation(Vector3.Y.cpy(), -90, true);
			supportBack.setRotation(Vector3.X.cpy(), -90, true);
			iParts.add(supportBack);
			PanelAnchors.collect(railLeft, anchors);
			PanelAnchors.collect(railRight, anchors);
			break;
		}
		case STRUCT_MEDIO:
		{
			// The lower panel is a fixed 983 high, and the upper panel takes the rest minus 5. For
			// heights below 988 this value is zero or negative. For height 2000, the upper panel
			// is 1012 high centered at 494, and the lower panel is centered at -513.5.
			final float upperRailHeight = height - 5 - 983;
			final Panel collapsible = new Panel(iFurniture, width, 10, upperRailHeight, shape.settings.colorMaterials.get(0));
			final Panel balcony = new Panel(iFurniture, width, 10, 983, shape.settings.colorMaterials.get(1));
			collapsible.setPosition(0, (height - upperRailHeight) / 2, 0, true);
			balcony.setPosition(0, (983 - height - 10) / 2, 0, true);
			iParts.add(collapsible);
			iParts.add(balcony);
			collapsible.setRotation(Vector3.X, -90, true);
			balcony.setRotation(Vector3.X, -90, true);
			final AmbientOcclusionObj middleSupport = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
			// -(height / 2 - 983) places the support in the gap between the panels. For height
			// 2000 that is -17, between the edges at -22 and -12.
			middleSupport.setPosition(0, -(height / 2 - 983), 0, true);
			middleSupport.setRotation(Vector3.Y.cpy(), -90, true);
			iParts.add(middleSupport);
			PanelAnchors.collect(collapsible, anchors);
			PanelAnchors.collect(balcony, anchors);
			break;
		}
		}
		// Published only after the switch, so parts is never seen half filled.
		parts = iParts;
		// Two wheels near the bottom corners.
		final InnerArray<SimpleObj> iWheels = new InnerArray<>(16);
		final String path = "3d/profiles/parts/roulettes.g3dj";
		// Both wheels load the same model path with one shared Hash.
		final Hash hash = new Hash<>(null);
		final ComponentObj wheelLeft = new ComponentObj(iFurniture, new MaterialDescriptor<>(path, hash));
		final ComponentObj wheelRight = new ComponentObj(iFurniture, new MaterialDescriptor<>(path, hash));
		wheelLeft.setRotation(Vector3.Y, 180, true);
		wheelRight.setRotation(Vector3.Y, 180, true);
		// Each wheel sits 50 plus the margin as passed in from a side edge, at the bottom edge (y
		// = -height / 2) and z = -5. For width 1000 and a stored margin of 20, x = +-440.
		wheelLeft.setPosition(-width * .5f + 50 + margin * .5f, -height * .5f, -5f, true);
		wheelRight.setPosition(width * .5f - 50 - margin * .5f, -height * .5f, -5f, true);
		iWheels.add(wheelLeft);
		iWheels.add(wheelRight);
		wheels = iWheels;
	}

	/**
	 * Stacks a bottom panel (topBarHeight), a gap, a middle panel (legsHeight), a gap, and a top
	 * panel that takes the remaining height. Supports go in the two gaps. It reads width, height,
	 * margin, material and shape, so it works only after the constructor has assigned them. Parts
	 * are appended to iParts, top first.
	 */
	public final void addSlatGroup(FurnitureObj iFurniture, final float mixedMargin, final InnerArray<SimpleObj> iParts, final float legsHeight, float topBarHeight) {
		// For STRUCT_TEMPO at height 1300: 1300 - 170 - 20 - 1033 = 77.
		final float centerRailHeight = height - legsHeight - 2 * mixedMargin - topBarHeight;
		final Panel top = new Panel(iFurniture, width, 10, centerRailHeight, shape.settings.colorMaterials.get(0));
		final Panel middle = new Panel(iFurniture, width, 10, legsHeight, shape.settings.colorMaterials.get(1));
		final Panel bottom = new Panel(iFurniture, width, 10, topBarHeight, shape.settings.colorMaterials.get(0));
		// The bottom panel's lower edge lands on -height / 2. With height 1300 and 1033 it is
		// centered at -133.5 and spans -650..383.
		bottom.setPosition(0, (topBarHeight - height) / 2, 0, true);
		// Placed one gap above the bottom panel. In the same example it is centered at 478 and
		// spans 393..563.
		middle.setPosition(0, legsHeight / 2 + (-(height / 2) + topBarHeight) + mixedMargin, 0, true);
		// The top panel's upper edge lands on height / 2. In the example it spans 573..650.
		top.setPosition(0, centerRailHeight / 2 + (-(height / 2) + topBarHeight + legsHeight + 2 * mixedMargin), 0, true);
		iParts.add(top);
		iParts.add(middle);
		iParts.add(bottom);
		top.setRotation(Vector3.X, -90, true);
		middle.setRotation(Vector3.X, -90, true);
		bottom.setRotation(Vector3.X, -90, true);
		final AmbientOcclusionObj supportTop = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
		final AmbientOcclusionObj supportBottom = new AmbientOcclusionObj(iFurniture, width - margin, 0, material, null, shape.settings.railsMaterial, false, null);
		// The center of the lower gap. In the example that is 388, between 383 and 393.
		supportBottom.setPosition(0, (-(height / 2) + topBarHeight) + mixedMargin / 2, 0, true);
		// The center of the upper gap. In the example that is 568, between 563 and 573.
		supportTop.setPosition(0, -(height / 2) + topBarHeight + mixedMargin + mixedMargin / 2 + legsHeight, 0, true);
		supportBottom.setRotation(Vector3.Y.cpy(), -90, true);
		supportTop.setRotation(Vector3.Y.cpy(), -90, true);
		iParts.add(supportTop);
		iParts.add(supportBottom);
	}
}
