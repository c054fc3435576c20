/*
 * Turns path text into calls on handler. parse reads one character ahead into current and calls
 * beginPath, then handles each command with the numbers it takes until the reader returns -1, and
 * finally calls endPath. readNumber leaves current on the next token, which is where the loop
 * expects it. handler must be set before parse runs.
 */
package gltf.converter.path;

import app.ecs.core.EngineRegistry;
import json.tokenizer.PathBase;
import json.tokenizer.Tokenizer;

/**
 * Reads the outline of a shape written as path data (M, L, H, V and Z commands, upper case
 * absolute and lower case relative, numbers separated by spaces or commas) and hands each step to
 * its handler.
 */
public class PathParser extends Tokenizer {

    public PathBase handler;
    /** Message of the last error met while reading, if any. */
    public String error;

    @Override
    public void parse() {
        current = reader.read();
        skipWhitespace();
        handler.beginPath();
        // -1 means no command yet. A command letter stays in force for the number groups after it,
        // so "M10,20 30,40 z" gives addPoint(10,20), then addPoint(30,40), then closePath.
        int command = -1;
        while (current != -1) {
            if (Character.isLetter(current)) {
                command = current;
                current = reader.read();
                skipWhitespace();
                // Z and z take no numbers, so the loop goes straight on to the next token.
                if (command == 'Z' || command == 'z') {
                    handler.closePath();
                    continue;
                }
            } else if (command == -1) {
                unexpected(current);
            }
            switch (command) {
                case 'M':
                case 'L':
                    // Java evaluates arguments left to right, so the first readNumber is x and the
                    // second is y. L is handled exactly as M: both add an absolute point.
                    handler.addPoint(readNumber(), readNumber());
                    break;
                case 'm':
                case 'l':
                    handler.addRelativePoint(readNumber(), readNumber());
                    break;
                case 'H':
                    handler.lineToX(readNumber());
                    break;
                case 'h':
                    handler.lineByX(readNumber());
                    break;
                case 'V':
                    handler.lineToY(readNumber());
                    break;
                case 'v':
                    handler.lineByY(readNumber());
                    break;
                default:
                    unexpected(command);
            }
        }
        handler.endPath();
    }

    /** Reads one number and the separator after it. */
    public float readNumber() {
        StringBuilder number = new StringBuilder();
        if (current == '-' || current == '+') {
            number.append((char) current);
            current = reader.read();
        }
        // Dots are not counted, so "1.2.3" is gathered whole and then rejected by Float.parseFloat
        // below, which sends it to fail.
        while (current != -1 && (Character.isDigit(current) || current == '.' || current == 'e' || current == 'E')) {
            number.append((char) current);
            current = reader.read();
            // A sign is taken only right after e or E. So "1.5e-3" is read whole as 0.0015, while
            // in "3-4" the minus ends the first number.
            if ((number.charAt(number.length() - 1) == 'e' || number.charAt(number.length() - 1) == 'E')
                && (current == '-' || current == '+')) {
                number.append((char) current);
                current = reader.read();
            }
        }
        if (number.length() == 0) {
            unexpected(current);
        }
        skipSeparators();
        try {
            return Float.parseFloat(number.toString());
        } catch (NumberFormatException e) {
            fail("number.invalid " + number);
            return 0f;
        }
    }

    public void reportError(String message) {
        this.error = message;
        EngineRegistry.logger.logError("[PathParser] " + message);
    }
}
