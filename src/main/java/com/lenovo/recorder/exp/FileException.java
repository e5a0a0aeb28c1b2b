/*
 * Checked exception for file and storage failures, built from a message or a wrapped cause, with
 * two ready message strings for low space and an unwritable card.
 */
package com.lenovo.recorder.exp;

public class FileException extends Exception
{

    private static final long serialVersionUID = -945583713407732154L;

    public static final String SPACE_NOT_ENOUGH = "Not enough storage space";
    public static final String SDCARD_NOT_WRITABLE = "Sdcard is not writeble";

    public FileException(String message)
    {
        super(message);
    }

    public FileException(Throwable throwable)
    {
        super(throwable);
    }

}
