/*
 * Holds a single toggle button that switches the StepListener's mode on and off, and keeps its own
 * position in a Vector2. ToggleTouchListener flips the mode and the toggled flag.
 * ToggleChangeListener vetoes other check changes while toggled, using the pressed flag to tell
 * the two apart. Every x or y setter also updates position, which ButtonPanel reads to place
 * itself. showAt turns a touch point into a clamped stage position and fades in; hide fades out or
 * hides at once.
 */
package app.accessory;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;

import app.render.Constants;

/**
 * Панель с одной кнопкой-переключателем "вверх"
 */
public class UpPanel extends Table implements ToolPanel, Disposable{

    /**
     * Размер кнопки
     */
    public static int buttonSize = 60;

    public final StepListener listener;

    public Skin skin;

    public Button upButton;

    /**
     * toggled is true while the mode is on. pressed is raised only while touchUp re-applies
     * toggled, so that change passes ToggleChangeListener.
     */
    public boolean toggled;
    public boolean pressed;

    public int anchorX;
    public int anchorY;

    public UpPanel(Skin skin, StepListener listener, Rectangle stageBounds) {
        this.skin = skin;
        this.listener = listener;
        this.bounds = stageBounds;

        final Button upButton = new Button(this.skin, "buttonUpSel");
        upButton.setName("up");
        upButton.addListener(new ToggleChangeListener(this));
        upButton.addListener(new ToggleTouchListener(this));

        this.upButton = upButton;

        // Overwrites the static size shared by all panels.
        buttonSize = Constants.BUTTON_SIZE;

        // Must exist before buildLayout, whose setX and setY calls reach the overrides that write
        // into position.
        position = new Vector2(0, 0);

        buildLayout();

        setVisible(false);
    }

    public final Vector2 position;

    /**
     * Прямоугольник, определяющий экран
     */
    public final Rectangle bounds;

    public final void buildLayout() {
        // наполним панель кнопками
        setFillParent(true);
        left().top();
        defaults().size(buttonSize, buttonSize);
        // The empty first cell leaves a button-sized row above the up button.
        add();
        row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
        add(upButton);
        row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
        setOriginX(0);
        setOriginY(0);

        setX(0);
        setY(0);
    }

    public void onHide() {

    }

    public void onShow() {

    }

    public void hide(boolean animate) {
        setTouchable(Touchable.disabled);

        if (animate)
            addAction(Actions.fadeOut(0.3f));
        else
            setVisible(false);
    }

    @Override
    public void dispose() {
        skin = null;
        upButton = null;
    }

    /**
     * Запоминаем установленное положение панели
     */
    @Override
    public void setPosition(final float x, final float y) {
        super.setPosition(x, y);
        position.set(x, y);
    }

    /**
     * The single-axis setters are overridden too, so position matches the actor whichever setter
     * is used.
     */
    @Override
    public void setX(final float x) {
        super.setX(x);
        position.x = x;
    }

    @Override
    public void setY(final float y) {
        super.setY(y);
        position.y = y;
    }

    public void showAt(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;

        setTouchable(Touchable.enabled);

        if (!isVisible())
            setVisible(true);

        final int size = buttonSize;

        // размеры экрана
        final float width = bounds.getWidth();
        final float height = bounds.getHeight();

        // размеры панели вместе с отступом в одну кнопку
        final float panelWidth = getMinWidth() + size;
        // Panel size plus one button of margin: min 64 x 130 with size 60 gives 124 x 190.
        final float panelHeight = getMinHeight() + size;

        // Flips y from a top-down touch coordinate and lowers it by the panel height: height 1920,
        // y 300 and panelHeight 190 give 1430.
        final Vector2 position = new Vector2(x, height - y - panelHeight);

        // x is raised to at least bounds.x + size/2. Once x exceeds width - panelWidth/2, it snaps
        // to width - panelWidth: width 1080 and panelWidth 124 move anything above 1018 to 956.
        position.x = position.x < bounds.getX() + size / 2 ?
                bounds.getX() + size / 2 :
                position.x > width - panelWidth / 2 ?
                        width - panelWidth :
                        position.x;

        // y is capped at -bounds.y - 2*size and floored at panelHeight - height - size/2. With
        // bounds.y 0, size 60, height 1920 and panelHeight 190, the range is [-1760, -120].
        position.y = position.y > -bounds.getY() - 2 * size ?
                -bounds.getY() - 2 * size :
                position.y < panelHeight - height - size / 2 ?
                        panelHeight - height - size / 2 :
                        position.y;

        setX(position.x);
        setY(position.y);

        // Restores the alpha that hide(true) faded out; touch was re-enabled above.
        this.addAction(Actions.fadeIn(0.3f));
    }
}
