/*
 * Stand-in for the javax.comm exception, which no registry serves: a port setting was refused.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
