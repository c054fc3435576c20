package app.accessory;

/**
 * делает шаг по изменению положения, для случая, когда тапнули на кнопке управления положением
 */
public interface StepListener {
    /**
     * Each method receives the mouse or touch button index from the event.
     */
    boolean moveForward(int button);
    boolean moveBackward(int button);
    boolean moveLeft(int button);
    boolean moveRight(int button);

    void startMode();
    void stopMode();
}
