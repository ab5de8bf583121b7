// Stand-in for the host application: it keeps the application context for the other stubs.
package io.nekohasekai.sfa

import android.content.Context

object Application {
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }
}
