/*
 * Builds random strings by picking characters one at a time from a 62-character set of digits and
 * upper- and lower-case letters.
 */
package app.util.random;

public class RandomStrings
{
    public static final char[]      ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    public static String randomString(int lenght)
    {
        int used = ALPHABET.length;
        if (used > ALPHABET.length)
        {
            throw new IllegalArgumentException();
        }
        
        // A length of zero yields an empty string; a negative length fails when the array is
        // created.
        char[] prima = new char[lenght];
        for (int i = 0; i < lenght; i++)
        {prima[i] = ALPHABET[(int) (Math.random() * used)];}

        return new String(prima);
    }
}
