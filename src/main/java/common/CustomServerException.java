/*
 * Checked exception carrying only a message, with no cause or extra fields.
 */
package common;

public class CustomServerException extends Exception
{
    public CustomServerException(String message)
    {
        super(message);
    }
}
