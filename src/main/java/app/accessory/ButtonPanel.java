/*
 * Builds a scene2d table of precise-step buttons (plus/minus and left/right), places it beside the
 * UpPanel, and turns first-finger presses into StepListener calls while a StepLabel shows the
 * step. setMode maps the touch mode to a LayoutMode, and setLayout does the work: it clears the
 * table, sizes the panel, derives a target from upPanel.position and the screen metrics, rebuilds
 * the cells, then fades in and moves to that target. computeLabelX reads back the layout and
 * alignLeft chosen there on every press. upPanel must be non-null before construction, because the
 * constructor already runs setLayout.
 */
package app.accessory;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

import app.render.Constants;
import app.render.ScreenMetrics;
import app.render.texture.GdxTexture;
import app.scene.touch.TouchController;
import d.a.e.a.asset.Assets;
import render.shader.texture.util.Closeables;

/**
 * Панель кнопок точного шага: плюс/минус и влево/вправо.
 */
@Deprecated
public class ButtonPanel extends Table implements ToolPanel, Disposable {
    /**
     * Shared with the owner; every button press sets its text and moves it next to this panel.
     */
    public StepLabel stepLabel;
    /**
     * Static, so every instance shares it; each constructor overwrites it with
     * Constants.BUTTON_SIZE before laying out. Cell sizes, offsets, clamps and computeLabelX all
     * derive from it.
     */
    public static int buttonSize = 60;

    /**
     * Receives one step call per first-finger press with the pressed mouse button index; the
     * returned boolean is ignored.
     */
    public final StepListener listener;
    public Skin skin;
    public Assets assets;

    /**
     * Null until setMode. While null, offset stays 0 and the plus/minus icons fall back to
     * forward/backward.
     */
    public TouchController.Mode mode;

    public UpPanel upPanel;
    public LayoutMode layout;
    /**
     * In ROTATE mode each true flag shifts the two-button layouts down by one button row (size +
     * 5); in UP mode only hasHorizontal counts.
     */
    public boolean hasVertical;
    public boolean hasHorizontal;

    public int anchorX;
    public int anchorY;
    /**
     * Set by setLayout's horizontal clamp, false only when the panel would pass the right screen
     * edge; it picks the table alignment and the label x in computeLabelX.
     */
    public boolean alignLeft = true;

    /**
     * Derived in setLayout from buttonSize. With 60, four buttons give 190 x 190 (three cells plus
     * 10 px of gaps); two buttons give 60 wide and 125 high.
     */
    public int panelHeight;
    public int panelWidth;

    public Button leftButton;
    public Button rightButton;
    public Button plusButton;
    public Button minusButton;

    /**
     * setMode chooses the value: MOVE gives the four-button cross, ROTATE and UP a vertical
     * plus/minus pair, and MOVE_SIDE a horizontal left/right pair.
     */
    public enum LayoutMode {
        FOUR_BUTTONS,
        UP_TWO_BUTTONS,
        SIDE_TWO_BUTTONS
    }

    /**
     * Starts in FOUR_BUTTONS with mode still null, so the first build uses the forward/backward
     * icons. setVisible(false) runs after setLayout queues its fade-in, so the panel stays hidden
     * until showAt makes it visible.
     */
    public ButtonPanel(Assets assets, Skin skin, StepListener listener, UpPanel upPanel, StepLabel stepLabel) {
        this.assets = assets;
        this.skin = skin;
        this.listener = listener;
        this.upPanel = upPanel;
        layout = LayoutMode.FOUR_BUTTONS;
        this.stepLabel = stepLabel;
        setFillParent(true);
        buttonSize = Constants.BUTTON_SIZE;
        setLayout(layout);

        setVisible(false);
    }

    /**
     * Appends rows without clearing the table, so setLayout's reset() must run first. Each call
     * creates new buttons and overwrites the matching fields.
     */
    public final void buildButtons(boolean four) {

        defaults().size(buttonSize, buttonSize);

        // кнопки плюс и минус в столбец
        if (four) {

            // Plus goes on top, an empty row leaves a button-sized gap, and minus sits at the
            // bottom.
            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            plusButton = createPlusButton();
            add(plusButton);

            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            add();

            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            minusButton = createMinusButton();
            add(minusButton);
        }

        // кнопки влево и вправо в ряд
        else {

            // A blank first row comes before the single row that holds left, a blank cell, then
            // right.
            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            add();

            row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
            leftButton = createLeftButton();
            add(leftButton);
            add();
            rightButton = createRightButton();
            add(rightButton);
        }
    }

    /**
     * The icon depends on the mode at call time, so mode must be set before the build to get the
     * rotate icon. The texture comes from assets, which ToolbarController fills with finishLoading
     * before it creates this panel.
     */
    public final Button createPlusButton() {
        Image image = new Image(
                new TextureRegion(((GdxTexture) assets.get(mode == TouchController.Mode.ROTATE ?
                        ToolbarController.preciseCounterClockwiseIcon : ToolbarController.preciseForwardIcon)).texture));

        final Button toolButton = new Button(image, skin.get("toolbarbutton", Button.ButtonStyle.class));

        toolButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer takes a step. Returning true makes scene2d deliver the
                // matching touchUp, which unchecks the button.
                if (pointer == 0) {
                    stepLabel.setText("+5 mm");
                    // The label y is the panel's vertical middle plus 5: y -300 and height 190
                    // give -300 + 95 + 5 = -200. The x comes from computeLabelX.
                    stepLabel.showAt(computeLabelX(ButtonPanel.this),
                            (int) (ButtonPanel.this.getY() + ButtonPanel.this.getHeight() / 2 + 5));
                    listener.moveForward(button);
                    return true;
                }
                plusButton.setChecked(true);
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                plusButton.setChecked(false);

            }
        });

        return toolButton;
    }

    /**
     * Works like createPlusButton: the clockwise icon in ROTATE mode, backward otherwise, and a
     * press calls moveBackward.
     */
    public final Button createMinusButton() {
        Image image = new Image(
                new TextureRegion(((GdxTexture)
                        assets.get(mode == TouchController.Mode.ROTATE ?
                                ToolbarController.preciseClockwiseIcon : ToolbarController.preciseBackwardIcon)).texture));
        final Button toolButton = new Button(image, skin.get("toolbarbutton", Button.ButtonStyle.class));

        toolButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    stepLabel.setText("-5 mm");
                    stepLabel.showAt(computeLabelX(ButtonPanel.this),
                            (int) (ButtonPanel.this.getY() + ButtonPanel.this.getHeight() / 2 + 5));
                    listener.moveBackward(button);

                    return true;
                }
                minusButton.setChecked(true);
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                minusButton.setChecked(false);
            }
        });

        return toolButton;
    }

    /**
     * The left and right icons do not depend on mode, which lets setLayout reuse these buttons
     * across rebuilds.
     */
    public final Button createLeftButton() {
        Image image = new Image(
                new TextureRegion(((GdxTexture)
                        assets.get(ToolbarController.preciseLeftIcon)).texture));
        final Button toolButton = new Button(image, skin.get("toolbarbutton", Button.ButtonStyle.class));

        toolButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    stepLabel.setText("-5 mm");
                    stepLabel.showAt(computeLabelX(ButtonPanel.this),
                            (int) (ButtonPanel.this.getY() + ButtonPanel.this.getHeight() / 2 + 5));
                    listener.moveLeft(button);
                    return true;
                }
                leftButton.setChecked(true);
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                leftButton.setChecked(false);
            }
        });

        return toolButton;
    }

    /**
     * Same press handling as the left button, but shows +5 mm and calls moveRight.
     */
    public final Button createRightButton() {
        Image image = new Image(
                new TextureRegion(((GdxTexture)
                        assets.get(ToolbarController.preciseRightIcon)).texture));
        final Button toolButton = new Button(image, skin.get("toolbarbutton", Button.ButtonStyle.class));

        toolButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    stepLabel.setText("+5 mm");
                    stepLabel.showAt(computeLabelX(ButtonPanel.this),
                            (int) (ButtonPanel.this.getY() + ButtonPanel.this.getHeight() / 2 + 5));
                    listener.moveRight(button);
                    return true;
                }
                rightButton.setChecked(true);
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                rightButton.setChecked(false);
            }
        });

        return toolButton;
    }

    /**
     * ToolbarController calls this on every resize. It does nothing, so the panel keeps the
     * position set by the last setLayout.
     */
    public void refresh() {
    }

    @Override
    public void dispose() {
        upPanel = null;
        skin = null;
        assets = null;
        plusButton = null;
        minusButton = null;
        leftButton = null;
        rightButton = null;
        stepLabel = null;
    }

    public void hide(boolean animate) {

        // Input is disabled first so the panel ignores touches while it fades. With animate it
        // stays visible at zero alpha; otherwise it is hidden at once.
        setTouchable(Touchable.disabled);
        if (animate) {
            addAction(Actions.fadeOut(0.3f));
        } else {
            setVisible(false);
        }
    }

    public void setLayout(LayoutMode layout) {

        // reset() removes all cells and actors and resets the table defaults, so the cells are
        // rebuilt below. The leftButton/rightButton fields still hold their buttons and are
        // re-added.
        reset();
        this.layout = layout;

        if (layout == LayoutMode.FOUR_BUTTONS) {
            this.panelHeight = this.panelWidth = buttonSize * 3 + 10;
        } else {
            this.panelHeight = (this.panelWidth = buttonSize) * 2 + 5;
        }

        // Counts button rows to shift the two-button layouts downward. A null mode or MOVE leaves
        // it at 0; ROTATE with both flags gives 2.
        int offset = 0;
        if (mode != null) {
            switch (mode) {
                case MOVE:
                    offset = 0;
                    break;
                case ROTATE:
                    offset = (hasHorizontal ? 1 : 0)
                            + (hasVertical ? 1 : 0);
                    break;
                case UP:
                    offset = hasHorizontal ? 1 : 0;
                    break;
                default:
                    break;
            }
        }

        int size = buttonSize;

        // Closeables.getScreenMetrics() must return a ScreenMetrics here, otherwise the cast throws.
        final ScreenMetrics metrics = (ScreenMetrics) Closeables.getScreenMetrics();
        final float width = metrics.width();
        final float height = metrics.height();

        Vector2 position;
        // Four buttons start one button plus 5 px right of the UpPanel: upPanel x 200 and size 60
        // give 265. Two-button layouts go two steps right (330) and offset steps down, so offset 2
        // gives y - 130.
        if (this.layout == LayoutMode.FOUR_BUTTONS) {
            position = new Vector2(upPanel.position.x + size + 5, upPanel.position.y);
        } else {
            position = new Vector2(upPanel.position.x + 2 * (size + 5), upPanel.position.y - offset * (size + 5));
        }

        //размещаем панель напротив основной панели
        // и если произошел выход за границы экрана, то разместить в другой его части
        if (position.x < size / 2) {
            alignLeft = true;
            // size / 2 is integer division (60 gives 30), so the panel keeps half a button from
            // the left edge.
            position.x = size / 2;
        } else if (position.x > width - (this.layout == LayoutMode.FOUR_BUTTONS ? this.panelWidth : this.panelWidth + size)) {
            alignLeft = false;
            position.x = upPanel.position.x - getWidth() - (layout != LayoutMode.FOUR_BUTTONS ? 5 + panelWidth : 5);
        } else {
            alignLeft = true;
        }

        // y may not rise above -size/2 or sink below panelHeight - height - size/2. With height
        // 1920, four buttons and size 60, y stays within [-1760, -30].
        if (position.y > -size / 2) {
            position.y = -size / 2;
        } else if (position.y < this.panelHeight - height - size / 2) {
            position.y = this.panelHeight - height - size / 2;
        }

        // The starting x comes from the UpPanel, and the table aligns to the matching side. The
        // clamped position.x is reached only through the moveTo action at the end.
        if (alignLeft) {
            left().top();
            this.setX(upPanel.getX());
        } else {
            right().top();
            this.setX(upPanel.getX() - getWidth() + upPanel.getMinWidth());
        }
        this.setY(position.y);

        switch (this.layout) {
            // TOP TWO BUTTONS
            case UP_TWO_BUTTONS:
                buildButtons(true);
                break;

            // LEFT AND RIGHT TWO BUTTONS
            case SIDE_TWO_BUTTONS:
                buildButtons(false);
                break;

            // FOUR BUTTONS
            case FOUR_BUTTONS:
                // Builds the cross as three rows: blank, plus / left, blank, right / blank, minus.
                // Plus and minus are recreated so their icons follow the current mode; existing
                // left/right buttons are reused.
                defaults().size(buttonSize, buttonSize);
                row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
                add();
                plusButton = createPlusButton();
                add(plusButton);

                row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
                if (leftButton == null)
                    leftButton = createLeftButton();
                add(leftButton);
                add();
                if (rightButton == null) {
                    rightButton = createRightButton();
                }
                add(rightButton);

                row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
                add();
                minusButton = createMinusButton();
                add(minusButton);

                break;

            default:
                break;
        }

        // Both actions run together over 0.3 s, moving from the x/y set above to the clamped
        // target while fading in.
        addAction(Actions.parallel(Actions.fadeIn(0.3f),
                Actions.moveTo(position.x, position.y, 0.3f)));
    }

    /**
     * x and y are only stored; setLayout places the panel from upPanel.position. This re-enables
     * the touch that hide disabled, then rebuilds with the current layout, whose fade-in restores
     * the alpha that hide(true) removed.
     */
    public void showAt(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;

        setTouchable(Touchable.enabled);

        if (!isVisible()) {
            setVisible(true);
        }

        setLayout(this.layout);
    }

    /**
     * mode is stored before any rebuild because the icons and offset read it. A null mode throws
     * NullPointerException at the switch. A mode with no case leaves the table empty after reset()
     * and keeps the old layout.
     */
    public void setMode(TouchController.Mode mode) {
        this.mode = mode;

        reset();

        switch (mode) {
            case MOVE:
                setLayout(LayoutMode.FOUR_BUTTONS);
                break;
            case ROTATE:
                setLayout(LayoutMode.UP_TWO_BUTTONS);
                break;
            case UP:
                setLayout(LayoutMode.UP_TWO_BUTTONS);
                break;
            case MOVE_SIDE:
                setLayout(LayoutMode.SIDE_TWO_BUTTONS);
                break;
            default:
                break;
        }

    }

    /**
     * Chooses the label x from layout and alignLeft. Four buttons aligned left give getX() +
     * buttonSize (100 + 60 = 160). Aligned right, it adds the table width minus both min widths,
     * plus two buttons. Two-button layouts use getX(), or getX() + getWidth() -
     * upPanel.getMinWidth() when aligned right.
     */
    public static int computeLabelX(final ButtonPanel panel) {
        return (int) (panel.layout == LayoutMode.FOUR_BUTTONS ?
                panel.alignLeft ?
                        panel.getX() + buttonSize :
                        panel.getX() + buttonSize + panel.getWidth() - panel.upPanel.getMinWidth() - panel.getMinWidth() + buttonSize :
                panel.alignLeft ?
                        panel.getX() :
                        panel.getX() + panel.getWidth() - panel.upPanel.getMinWidth());
    }

}
