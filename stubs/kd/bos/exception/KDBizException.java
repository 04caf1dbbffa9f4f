/* Stand-in of the Kingdee BOS platform (the host): a business error. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
