/*
 * Gives a source a display name; RemoteConfigSource, for example, returns "FirebaseConfig".
 */
package app.network;

public interface Named {
    String getName();
}
