package cc.evrofen.sdk

/**
 * Thrown to the page by the JsSdk bridge methods that declare it.
 */
class RpcError : Exception()
