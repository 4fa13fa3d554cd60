/*
 * Why an update check found nothing to do: a code and a message for the user.
 */
package UPDATOR;

public class ErrorHandler {

    public String errorCode;
    public String errorMessage;

    public ErrorHandler(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}
