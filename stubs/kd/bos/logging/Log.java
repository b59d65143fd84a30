// Stand-in for the host's log.
package kd.bos.logging;

public interface Log {

    void error(Throwable e);
}
