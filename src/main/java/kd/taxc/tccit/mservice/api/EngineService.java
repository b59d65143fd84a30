/*
 * Entry point that turns a JSON request text into a JSON response text.
 */
package kd.taxc.tccit.mservice.api;

public interface EngineService {

    String generate(String request);
}
