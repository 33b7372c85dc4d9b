/*
 * Describes one notice with an id, origin, read state, display type, title, body text and ttlS.
 * sourceData is typed Any?, and the nested SourceSvr, SourceLocal and SourceRemoteMsg classes are
 * named after the Source values. Every class and enum here carries Keep so shrinking keeps it.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserNotice(
    val id: Int,
    val source: Source,
    val sourceData: Any?,
    val state: State,
    val type: Type,
    val title: String,
    val content: String,
    val ttlS: Int
) {
    override fun toString() =
        "UserNotice(id=$id, source=$source, sourceData=$sourceData, state=$state, type=$type, title=$title,"+
                " content=$content, ttlS=$ttlS)"

    @Keep
    enum class Source { Svr, Local, RemoteMsg }
    @Keep
    enum class Type { Barner, Splash, External, AdBarner, AdSplash }
    @Keep
    enum class State { New, Readed }

    @Keep
    data class SourceSvr(val id: Int) {
        override fun toString() = "SourceSvr(id=$id)"
    }

    @Keep
    data class SourceLocal(val reason: String?) {
        override fun toString() = "SourceLocal(reason=$reason)"
    }

    @Keep
    data class SourceRemoteMsg(val msgId: Int) {
        override fun toString() = "SourceRemoteMsg(msgId=$msgId)"
    }
}
