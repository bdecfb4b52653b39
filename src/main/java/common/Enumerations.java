/*
 * Holds two enums, for folder kinds and verification states.
 */
package common;

public class Enumerations
{
    public enum AppFolderType
    {
        App, Logs, Images, ImagesTemp
    }

    public enum VerificationStatus
    {
        INVALID, LOGIN, SIGNUP
    }
}
