/*
 * An unchecked exception that carries nothing but a message string.
 */
package cc.lanrolix.client.app;

public class SerializableCastException extends RuntimeException {

  public SerializableCastException(String message) {
    super(message);
  }
}
