package parsing;

/**
 * Thrown when the data a central wrote is no command.
 */
public class CommandParseException extends Exception {
    public CommandParseException(String message) {
        super(message);
    }

    public CommandParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
