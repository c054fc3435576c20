/*
 * Reports to the input listener that an editing tool has started, with one shared listener
 * instance per tool button. Each static instance carries a fixed index, and onClick maps that
 * index to a ConfiguratorInputsListener input. Several indexes map to the same input: for example,
 * 0 and 4 both send ERASER_FIX_BEGIN, and 2, 5 and 7 all send DRAWING_BEGIN. The input listener is
 * fetched from ServiceLocator on every click. Indexes outside 0 to 8 throw a NullPointerException.
 */
package unnamed;

import app.analytics.ServiceLocator;

import android.view.View;

import ui.listeners.ConfiguratorInputsListener;

public final class EditorStartListener implements View.OnClickListener {
    /**
     * Fields that send the same input, such as eraserFix and eraserFixSecond, behave identically
     * on click.
     */
    public static final EditorStartListener eraserFix = new EditorStartListener(0);
    public static final EditorStartListener whitepage = new EditorStartListener(1);
    public static final EditorStartListener drawing = new EditorStartListener(2);
    public static final EditorStartListener lineEditor = new EditorStartListener(3);
    public static final EditorStartListener eraserFixSecond = new EditorStartListener(4);
    public static final EditorStartListener drawingSecond = new EditorStartListener(5);
    public static final EditorStartListener verticality = new EditorStartListener(6);
    public static final EditorStartListener drawingThird = new EditorStartListener(7);
    public static final EditorStartListener lineEditorSecond = new EditorStartListener(8);
    // Selects which analytics event is logged.
    public final int index;

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.ERASER_FIX_BEGIN);
                return;
            case 1:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN);
                return;
            case 2:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.DRAWING_BEGIN);
                return;
            case 3:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.LINE_EDITOR_BEGIN);
                return;
            case 4:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.ERASER_FIX_BEGIN);
                return;
            case 5:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.DRAWING_BEGIN);
                return;
            case 6:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.VERTICALITY_BEGIN);
                return;
            case 7:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.DRAWING_BEGIN);
                return;
            case 8:
                ServiceLocator.inputListener().onInput(ConfiguratorInputsListener.Inputs.LINE_EDITOR_BEGIN);
                return;
            default:
                throw null;
        }
    }

    /**
     * The constructor is public, so callers can pass any index, but only 0 to 8 work on click.
     */
    public EditorStartListener(int index) {
        this.index = index;
    }
}
