/*
 * Declares LocalDataSource, an empty class with no fields or methods.
 */
package cc.lanrolix.client.data.source.local;

public class LocalDataSource {}
