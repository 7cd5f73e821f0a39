/*
 * Unchecked exception that carries only a detail message, handed to RuntimeException.
 */
package prj.chameleon.channelapi.exception;

public class JunhaiRuntimeException extends RuntimeException{

    public JunhaiRuntimeException(String detailMessage) {
        super(detailMessage);
    }
}
