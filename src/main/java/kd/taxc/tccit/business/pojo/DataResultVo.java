/*
 * Carries one handler step's outcome: a success flag, a message that failures fill in, and a
 * payload such as the map initData returns; all three are fixed at construction.
 */
package kd.taxc.tccit.business.pojo;

public class DataResultVo {

    private final boolean success;

    private final String message;

    private final Object data;

    public DataResultVo(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
