/*
 * Provides the base for character-at-a-time scanners. A subclass's parse pulls characters from a
 * TextSource into current, and the helpers here skip whitespace and comma separators. fail and
 * unexpected throw TokenException, stamped with the source's line and column. TextSource walks a
 * String, folds CR and CRLF into a single LF and counts lines as it reads.
 */
package json.tokenizer;

import java.io.Reader;

/**
 * 分词器
 */
public abstract class Tokenizer {

    /**
     * 词源
     */
    public TextSource reader;

    /**
     * 当前字符
     */
    public int current;

    /**
     * 解析
     */
    public abstract void parse();

    /**
     * 失败
     */
    public void fail(String message) {
        // The position reported is wherever the reader stands now, which is just past the
        // character held in current.
        throw new TokenException(message, reader.line, reader.column);
    }

    /**
     * 跳过空白处
     */
    public void skipWhitespace() {
        // 忽略空白符
        while (current == 0x09 || current == 0x0a || current == 0x0d || current == 0x20) {
            // Only tab, LF, CR and space are skipped; -1 at end of text stops the loop.
            current = reader.read();
        }
    }

    /**
     * 分割
     */
    public void skipSeparators() {
        // 跳过空白，若随后是逗号，则再跳过该逗号及其后的空白
        int switchCase = current;
        boolean isSeparation = switchCase == 0x09 || switchCase == 0x0a || switchCase == 0x0d || switchCase == 0x20;
        while (isSeparation) {
            current = reader.read();
            switchCase = current;
            isSeparation = switchCase == 0x09 || switchCase == 0x0a || switchCase == 0x0d || switchCase == 0x20;
        }

        // At most one comma is consumed. For " , ,x" the scan stops on the second comma, which
        // stays in current.
        if (current != 0x2c) {
            return;
        }

        do {
            current = reader.read();
            switchCase = current;
            isSeparation = switchCase == 0x09 || switchCase == 0x0a || switchCase == 0x0d || switchCase == 0x20;
        } while (isSeparation);
    }

    /**
     * 意料之外
     */
    public void unexpected(int c) {
        this.fail("character.unexpected Current : " + c);
    }

    /**
     * 文本源
     */
    public static class TextSource extends Reader {
        public String text;
        public int pos;
        public int length;
        public int line = 1;
        public int column;

        public TextSource(String text) {
            this.text = text;
            this.length = text.length();
        }

        @Override
        public void close() {
            this.text = null;
        }

        @Override
        public int read() {
            // Returns -1 once pos reaches length, and pos does not move past it, so later reads
            // keep returning -1.
            int c = length == pos ? -1 : text.charAt(pos++);
            switch (c) {
                case 13: {
                    column = 0;
                    line++;
                    // A CR directly followed by LF is consumed as one break, so CRLF adds one line
                    // and yields a single 10.
                    if (length != pos && text.charAt(pos) == 10) {
                        pos++;
                    }
                    return 10;
                }
                case 10: {
                    column = 0;
                    line++;
                    break;
                }
            }
            return c;
        }

        @Override
        public int read(char[] buffer, int offset, int len) {
            // Fills the buffer through read(), so CRLF folding and line counting apply here as
            // well. It returns -1 only when the very first read hits the end.
            if (len == 0) {
                return 0;
            }
            int c = read();
            if (c == -1) {
                return -1;
            }
            int total = 0;
            do {
                buffer[total + offset] = (char) c;
                total++;
            } while (total < len && (c = read()) != -1);
            return total;
        }
    }
}
