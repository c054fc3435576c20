package app.accessory;

/**
 * Содержит кнопки для перемещения, вращения положения объектов в 3D пространстве
 */
public interface ToolPanel extends Panel {
}
