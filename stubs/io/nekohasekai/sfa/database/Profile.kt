// Stand-in for the host application's profile records.
package io.nekohasekai.sfa.database

class Profile(var name: String, var typed: TypedProfile) {
    var id = 0L
    var userOrder = 0L
}

class TypedProfile {
    enum class Type { Local }

    var type = Type.Local
    var path: String? = null
}
