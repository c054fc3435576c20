package app.adapters.tabs

import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs

/**
 * One section of a furniture datasheet, in the order the sections are shown ([position]).
 */
class TabItem(val type: FurnitureDescTabs, val position: Int)
