/*
 * A checked exception holding only a message, used for blank input, image errors and rejected
 * queries.
 */
package club.calrinor.jd.exception;

/**
 * <p>自定义异常</p>
 */
public class JdGarbageSortingException extends Exception {

    public JdGarbageSortingException(String message) {
        super(message);
    }

}
