/*
 * The callbacks a PathParser drives. beginPath always comes first and endPath last, with closePath
 * and the point and line calls in between. The upper case commands reach the To and addPoint
 * methods, and the lower case commands reach the By and addRelativePoint methods.
 */
package json.tokenizer;

/**
 * 路径处理器: receives the drawing commands of a path as a tokenizer reads them.
 */
public abstract class PathBase {

    public abstract void beginPath();

    public abstract void endPath();

    public abstract void closePath();

    public abstract void addPoint(float x, float y);

    public abstract void addRelativePoint(float x, float y);

    public abstract void lineTo(float x, float y);

    public abstract void lineBy(float x, float y);

    public abstract void lineToX(float x);

    public abstract void lineByX(float x);

    public abstract void lineToY(float y);

    public abstract void lineByY(float y);
}
