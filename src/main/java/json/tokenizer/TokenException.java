package json.tokenizer;

/**
 * 分词异常: a syntax error at a line and column of the source.
 */
public class TokenException extends RuntimeException {

    public final int line;
    public final int column;

    public TokenException(String message, int line, int column) {
        super(message + " at line " + line + ", column " + column);
        this.line = line;
        this.column = column;
    }
}
