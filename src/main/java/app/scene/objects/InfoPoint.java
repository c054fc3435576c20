/*
 * A point of interest whose label is copied from a serialized entry's name and which renders as an
 * INFO_POI representation. State changes are pushed to its PoiActor widgets, and the point answers
 * render visits and picking with itself.
 */
package app.scene.objects;

import app.render.overlay.RenderVisitor;
import app.report.layout.PoiActor;
import app.scene.poi.PoiController.PoiState;
import app.serial.anchor.PoiPointEntry;
import app.ui.widget.Widget;

/**
 * A point of interest carrying an information label.
 */
public class InfoPoint extends BasePoint {

	public final String label;

	public InfoPoint(final PoiPointEntry entry, final FurnitureObj furniture) {
		super(furniture);
		// For example, an entry named "Desk" gives the label "Desk" and the object name
		// "InfoPoint_Desk".
		label = entry.name;
		this.setName("InfoPoint_" + this.label);
		this.createRepresentation(PoiType.INFO_POI);
	}

	@Override
	public void setState(final PoiState internalState) {
		super.setState(internalState);
		// The class is compared exactly, so widgets of a PoiActor subclass are skipped; each match
		// receives the new state together with ADD_ACCESSORY.
		for (final Widget widget : this.shapeRepresentations) {
			if (widget.getClass() == PoiActor.class) {
				((PoiActor) widget).applyState(internalState, ConfigPoint.ConfigPointState.ADD_ACCESSORY);
			}
		}
	}

	@Override
	public void accept(final RenderVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Picking this point yields the point itself, so callers receive the label directly.
	 */
	@Override
	public InfoPoint getPickInfo() {
		return this;
	}

}
