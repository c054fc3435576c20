/*
 * Unchecked exception whose message is the tag in square brackets, then " : ", then the message.
 */
package asset;

public class LabeledException extends RuntimeException
{
    public LabeledException(String tag, String message)
    {
        super("[" + tag + "] : " + message);
    }
}
